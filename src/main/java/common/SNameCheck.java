package common;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/*******************************************************
 <p>제   목 : 이름확인서비스 - 평문 전송

 이름확인서비스
 <pre>
 주민번호를 기본적인 방식으로 인코딩한 뒤 이름확인 서버에 전송합니다.
 </pre>
 *******************************************************/

public class SNameCheck {
    // TimeOut 설정
    private int TimeOut = 5000;
    // 리턴 코드
    final short PROC_OK = 0;
    final short DATA_ERR = 21;

    /**
     * TimeOut을 입력받아 접속 및 socket.setSoTimeout에 설정.<br>
     * 1000 미만이면 5000으로 설정합니다.<br>
     *
     * @param TimeOut int 밀리초 단위 TimeOut
     */
    public void setTimeOut(int TimeOut) {
        if (TimeOut >= 1000) this.TimeOut = TimeOut;
        else this.TimeOut = 5000;
    }

    // Random 발생
    private int getRandom() {
        return Math.abs(new Long(System.currentTimeMillis()).intValue());
    }

    /**
     * 이름확인요청 메소드입니다.<br>
     * 기관코드는 4자리, 번호는 8자리, 생년월일은 6자리여야 합니다.<br>
     * 이름은 2바이트 초과 50바이트 이하여야 합니다.<br>
     *
     * @param agency_code String 신용정보회사 기관코드
     * @param jumin_num   String 번호(8자리)
     * @param birth_date  String 생년월일(6자리)
     * @param name        String 이름
     * @return String 응답결과
     *         <pre>
     *         9    : 입력값 오류
     *         61   : Host 경로를 찾을수 없음
     *         62   : URL 오류
     *         63   : 기타 통신 오류
     *         그 외 : 서버 응답결과(2자리)
     *         </pre>
     */
    public String fnNameCheck(String agency_code, String jumin_num, String birth_date, String name) {

        String strJumin = "";

        agency_code = agency_code.trim();
        jumin_num = jumin_num.trim();
        birth_date = birth_date.trim();
        name = name.trim();

        // 신용정보회사 기관코드 / 번호 길이 오류
        if (agency_code.length() != 4 || jumin_num.length() != 8) {
            strJumin = "9";
            return strJumin;
        }

        // 생년월일 길이 체크
        if (birth_date.length() != 6) {
            strJumin = "9";
            return strJumin;
        }

        if (name.getBytes().length <= 2 || name.getBytes().length > 50) {
            strJumin = "9";
            return strJumin;
        }

        strJumin = birth_date + "0000000" + jumin_num;

        // 주민번호 길이 체크
        if (strJumin.length() != 21) {
            strJumin = "9";
            return strJumin;
        } else {
            // 주민번호 숫자체크
            if (!checkNumber(strJumin)) {
                strJumin = "9";
                return strJumin;
            }
        }

        // 주민번호 평문 인코딩
        strJumin = getEncJumin(strJumin, 21);

        // 이름확인 실행하고 결과값 리턴
        return getNameCheck(agency_code, strJumin, name, false);
    }

    /**
     * 이름확인요청 메소드입니다.<br>
     * 기관코드는 4자리, 번호는 8자리, 생년월일은 8자리(18xx, 19xx, 20xx년)여야 합니다.<br>
     * 성별 코드는 0 : 여성 , 1 : 남성 으로만 사용하실수 있습니다.<br>
     * 이름은 2바이트 초과 50바이트 이하여야 합니다.<br>
     *
     * @param agency_code String 신용정보회사 기관코드
     * @param jumin_num   String 번호(8자리)
     * @param birth_date  String 생년월일(8자리)
     * @param sex_code    int 성별 코드
     * @param name        String 이름
     * @return String 응답결과
     *         <pre>
     *         9    : 입력값 오류
     *         61   : Host 경로를 찾을수 없음
     *         62   : URL 오류
     *         63   : 기타 통신 오류
     *         그 외 : 서버 응답결과(2자리)
     *         </pre>
     */
    public String fnNameCheck(String agency_code, String jumin_num, String birth_date, int sex_code, String name) {

        String strJumin = "";
        String century = "";

        agency_code = agency_code.trim();
        jumin_num = jumin_num.trim();
        birth_date = birth_date.trim();
        name = name.trim();

        // 신용정보회사 기관코드 / 번호 길이 오류
        if (agency_code.length() != 4 || jumin_num.length() != 8) {
            strJumin = "9";
            return strJumin;
        }

        // 생년월일 길이 체크
        if (birth_date.length() != 8) {
            strJumin = "9";
            return strJumin;
        }

        if (sex_code != 0 && sex_code != 1) {
            strJumin = "9";
            return strJumin;
        }

        if (name.getBytes().length <= 2 || name.getBytes().length > 50) {
            strJumin = "9";
            return strJumin;
        }

        century = birth_date.substring(0, 2);

        // 출생 세기와 성별에 따른 성별 자리 숫자
        if (century.equals("18")) {
            strJumin = birth_date.substring(2, 8) + (sex_code == 0 ? "0" : "9") + "000000" + jumin_num;
        } else if (century.equals("19")) {
            strJumin = birth_date.substring(2, 8) + (sex_code == 0 ? "2" : "1") + "000000" + jumin_num;
        } else if (century.equals("20")) {
            strJumin = birth_date.substring(2, 8) + (sex_code == 0 ? "4" : "3") + "000000" + jumin_num;
        } else {
            strJumin = "9";
            return strJumin;
        }

        // 주민번호 길이 체크
        if (strJumin.length() != 21) {
            strJumin = "9";
            return strJumin;
        } else {
            // 주민번호 숫자체크
            if (!checkNumber(strJumin)) {
                strJumin = "9";
                return strJumin;
            }
        }

        // 주민번호 평문 인코딩
        strJumin = getEncJumin(strJumin, 21);

        // 이름확인 실행하고 결과값 리턴
        return getNameCheck(agency_code, strJumin, name, true);
    }

    /**
     * 이름확인서비스 접속 메소드입니다.<br>
     * 파라메터 값은 인코딩된 주민등록번호입니다.<br>
     *
     * @param agency_code String 신용정보회사 기관코드
     * @param jumin_num   String 인코딩된 주민등록번호
     * @param name        String 이름
     * @param newversion  boolean 8자리 생년월일 방식 여부
     * @return String 응답결과
     *         <pre>
     *         61   : Host 경로를 찾을수 없음
     *         62   : URL 오류
     *         63   : 기타 통신 오류
     *         그 외 : 서버 응답결과(2자리)
     *         </pre>
     */
    private String getNameCheck(String agency_code, String jumin_num, String name, boolean newversion) {

        String resultCode = "";

        String connectURL = "";
        String encodeURL = "";

        String WebAddr = "";
        String WebFile = "";
        int WebPort = 0;
        int nRandom = 0;

        Socket socket = null;
        InputStream is = null;
        PrintWriter os = null;

        try {
            nRandom = getRandom();
            connectURL = System.getProperty("namecheck.url", "http://203.0.113.72/cnm_mask.asp");
            URL url = new URL(connectURL);
            WebAddr = url.getHost();
            // 81 ~ 85 포트 중 하나로 접속
            WebPort = 81 + (nRandom % 5);
            WebFile = url.getFile();

            socket = new Socket();
            socket.connect(new InetSocketAddress(WebAddr, WebPort), TimeOut);
            socket.setSoTimeout(TimeOut);
            os = new PrintWriter(socket.getOutputStream(), false);
            is = socket.getInputStream();

            StringBuffer sendBuf = new StringBuffer();

            sendBuf.append("fn=SNC" + (newversion ? "7" : "6") + "&");

            encodeURL = URLEncoder.encode("a3", "euc-kr");
            encodeURL += "=" + URLEncoder.encode(name, "euc-kr");
            encodeURL += "&";
            sendBuf.append(encodeURL);

            encodeURL = URLEncoder.encode("a2", "euc-kr");
            encodeURL += "=" + URLEncoder.encode(jumin_num, "euc-kr");
            encodeURL += "&";
            sendBuf.append(encodeURL);

            encodeURL = URLEncoder.encode("a1", "euc-kr");
            encodeURL += "=" + URLEncoder.encode(agency_code, "euc-kr");
            sendBuf.append(encodeURL);

            int contentLength = sendBuf.toString().length();

            StringBuffer requestBuf = new StringBuffer();
            requestBuf.append("POST " + WebFile + " HTTP/1.1\n");
            requestBuf.append("Accept: */*\n");
            requestBuf.append("Connection: close\n");
            requestBuf.append("Host: namecheck.example\n");
            requestBuf.append("Content-Type: application/x-www-form-urlencoded\n");
            requestBuf.append("Content-Length: " + contentLength + "\r\n");
            requestBuf.append("\r\n");
            requestBuf.append(sendBuf.toString());

            os.print(requestBuf.toString());
            os.flush();
            requestBuf.setLength(0);

            boolean bFlag = true;
            int c = 0;

            // 응답에서 "result=" 위치 찾기
            while (bFlag) {
                if (c == -1) break;
                c = is.read();
                if (c == 'r') {
                    c = is.read();
                    if (c == 'e') {
                        c = is.read();
                        if (c == 's') {
                            c = is.read();
                            if (c == 'u') {
                                c = is.read();
                                if (c == 'l') {
                                    c = is.read();
                                    if (c == 't') {
                                        c = is.read();
                                        if (c == '=') {
                                            bFlag = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 결과 2자리를 모두 읽음 (그 전에 응답이 끝나면 EOFException 으로 63)
            byte[] buf = new byte[2];
            new DataInputStream(is).readFully(buf);
            resultCode = new String(buf, "KSC5601");

            os.close();
            is.close();
            socket.close();
            os = null;
            is = null;
            socket = null;
        } catch (MalformedURLException e) {
            resultCode = "62";
        } catch (NoRouteToHostException e) {
            resultCode = "61";
        } catch (Exception e) {
            resultCode = "63";
        } finally {
            if (os != null) {
                try {
                    os.close();
                    os = null;
                } catch (Exception ex) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception ex) {
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (Exception ex) {
                }
            }
        }
        return resultCode;
    }

    /**
     * 평문 주민등록번호를 인코딩한 주민등록번호를 되돌려줍니다.<br>
     * 길이가 맞지 않으면 빈 문자열을 돌려줍니다.<br>
     *
     * @param jumin  String 평문 주민등록번호
     * @param length int 평문 주민등록번호의 길이
     * @return String 인코딩된 주민등록번호
     */
    private String getEncJumin(String jumin, int length) {
        final String keyvalue = "13814175622071120141181061768611993108841416921423107181672510714175411266712670119411737212225184002090820525212741182820947153241426022005196831631213938161862274312787181662007815703134602165910388182131264812368213511080911151159881253313998114131777122809215401592122930118692301418370102821668712210148061538513870120181727420355200961795413534192821169714960142231124510693129551063218404145651690617787165521359419983207241159515423148221137115237203671177021155195251257514999190251531020044";

        int nPair = 0;
        String tmpJumin = "";
        String strJumin = "";
        String temp = "00";
        int check = 0;
        String firstBlock = "";

        tmpJumin = jumin;

        if (length != tmpJumin.trim().length()) return "";

        // 3자리 단위로 나누어지도록 0을 덧붙임
        check = length - (length / 3) * 3;

        if (check == 2) tmpJumin = tmpJumin + temp;
        else if (check == 1) tmpJumin = tmpJumin + temp.substring(0, 1);

        int nKeyNumber = (int) (Math.random() * 100);

        int keyvalueNumber = Integer.valueOf(keyvalue.substring(nKeyNumber * 5, (nKeyNumber * 5) + 5));

        int loop = (tmpJumin.length() / 3) / 2;
        String encJumin = new DecimalFormat("00").format(nKeyNumber);

        DecimalFormat df2 = new DecimalFormat("00000");

        // 3자리 묶음 두 개씩 순서를 바꾸어 키 값을 더함
        for (nPair = 0; nPair < loop; nPair++) {
            temp = tmpJumin.substring((nPair * 2) * 3, ((nPair * 2) * 3) + 3);
            firstBlock = df2.format(new Integer(temp).intValue() + keyvalueNumber);

            temp = tmpJumin.substring(((nPair * 2) + 1) * 3, (((nPair * 2) + 1) * 3) + 3);
            strJumin = df2.format(new Integer(temp).intValue() + keyvalueNumber);

            strJumin = encJumin + strJumin;
            encJumin = strJumin + firstBlock;
        }

        if ((loop * 2) < (tmpJumin.length() / 3)) {
            temp = tmpJumin.substring((nPair * 2) * 3, ((nPair * 2) * 3) + 3);
            firstBlock = df2.format(new Integer(temp).intValue() + keyvalueNumber);

            encJumin = encJumin + firstBlock;
        }
        return encJumin;
    }

    /**
     * 주민등록번호가 숫자 인지 여부 체크.<br>
     *
     * @param tmpJumin String 주민등록번호
     * @return boolean
     */
    private boolean checkNumber(String tmpJumin) {
        int length = tmpJumin.length();
        char ch = ' ';
        for (int loop = 0; loop < length; loop++) {
            ch = tmpJumin.charAt(loop);
            if (ch < 0x30 || ch > 0x39) return false;
        }
        return true;
    }
}
