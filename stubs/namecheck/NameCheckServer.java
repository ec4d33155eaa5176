/*******************************************************
 이름확인 서버의 대체 서버(stand-in)입니다.
 실제 이름확인 서버 없이 SNameCheck 를 실행하고 테스트하기 위한 것으로,
 127.0.0.1 의 81 ~ 85 포트에서 요청을 받아 사람 목록 파일과 대조합니다.

 실행 : java stubs/namecheck/NameCheckServer.java [사람 목록 파일]
 사람 목록(UTF-8) 한 줄 : YYMMDD 성별자리 번호(8자리) 이름
 응답 : result=00 (일치), result=21 (불일치)
 *******************************************************/
package namecheck;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameCheckServer {
    // SNameCheck.getEncJumin 과 같은 키 테이블
    private static final String keyvalue = "13814175622071120141181061768611993108841416921423107181672510714175411266712670119411737212225184002090820525212741182820947153241426022005196831631213938161862274312787181662007815703134602165910388182131264812368213511080911151159881253313998114131777122809215401592122930118692301418370102821668712210148061538513870120181727420355200961795413534192821169714960142231124510693129551063218404145651690617787165521359419983207241159515423148221137115237203671177021155195251257514999190251531020044";

    /**
     * 사람 목록을 읽고 81 ~ 85 포트를 모두 연 뒤 돌아갑니다.<br>
     * 연결마다 별도 쓰레드에서 응답합니다.<br>
     *
     * @param args String[] 사람 목록 파일 (기본값 stubs/namecheck/people.txt)
     */
    public static void main(String[] args) throws IOException {
        final List<String> people = Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "stubs/namecheck/people.txt"), StandardCharsets.UTF_8);

        for (int port = 81; port <= 85; port++) {
            final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        new Thread(() -> serve(socket, people)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
        }
        System.out.println("name-check stand-in: 127.0.0.1:81-85");
    }

    // 요청 하나를 읽고 결과 코드를 응답
    private static void serve(Socket socket, List<String> people) {
        try {
            InputStream is = socket.getInputStream();

            // 헤더 : 줄 끝은 "\n" 또는 "\r\n", 빈 줄에서 끝남
            int contentLength = 0;
            String line;
            while (!(line = readLine(is)).isEmpty()) {
                if (line.toLowerCase().startsWith("content-length:")) contentLength = Integer.parseInt(line.substring(15).trim());
            }

            // 본문 : fn=SNC6|SNC7&a3=이름&a2=인코딩된 번호&a1=기관코드
            byte[] body = new byte[contentLength];
            new DataInputStream(is).readFully(body);
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
                int eq = pair.indexOf('=');
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "euc-kr"));
            }

            String result = isListed(people, form.get("fn"), getDecJumin(form.get("a2")), form.get("a3")) ? "00" : "21";

            socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nresult=" + result).getBytes(StandardCharsets.US_ASCII));
            socket.getOutputStream().flush();
        } catch (Exception e) {
        } finally {
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }
    }

    // 한 줄 읽기 ("\r" 제외)
    private static String readLine(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = is.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * getEncJumin 의 역변환입니다.<br>
     * 앞 2자리는 키 번호, 이어서 5자리 블록이 g1 g0 g3 g2 g5 g4 g6 순서로 옵니다.<br>
     * 각 블록에서 키 값을 빼면 3자리 묶음이 됩니다.<br>
     *
     * @param jumin String 인코딩된 번호
     * @return String 21자리 평문 번호
     */
    private static String getDecJumin(String jumin) {
        int nKeyNumber = Integer.parseInt(jumin.substring(0, 2));
        int keyvalueNumber = Integer.parseInt(keyvalue.substring(nKeyNumber * 5, (nKeyNumber * 5) + 5));
        int[] order = {1, 0, 3, 2, 5, 4, 6};
        String[] groups = new String[7];
        DecimalFormat df = new DecimalFormat("000");

        for (int i = 0; i < 7; i++) {
            groups[order[i]] = df.format(Integer.parseInt(jumin.substring(2 + i * 5, 7 + i * 5)) - keyvalueNumber);
        }
        return String.join("", groups);
    }

    // 생년월일, 번호, 이름(SNC7 은 성별 자리까지)이 같은 사람이 목록에 있는지
    private static boolean isListed(List<String> people, String fn, String jumin, String name) {
        for (String person : people) {
            String[] p = person.trim().split("\\s+", 4);
            if (p.length == 4 && p[0].equals(jumin.substring(0, 6)) && p[2].equals(jumin.substring(13)) && p[3].equals(name)
                    && (!"SNC7".equals(fn) || p[1].equals(jumin.substring(6, 7)))) return true;
        }
        return false;
    }
}
