import common.SNameCheck;

/*******************************************************
 SNameCheck 사용 예제

 실행 : java -cp target/classes example/NameCheckExample.java 기관코드 번호 생년월일 [성별코드] 이름
 생년월일 6자리는 인자 4개, 8자리는 성별코드(0 : 여성, 1 : 남성)와 함께 인자 5개
 *******************************************************/
public class NameCheckExample {
    public static void main(String[] args) {
        SNameCheck nameCheck = new SNameCheck();

        if (args.length == 4) {
            System.out.println(nameCheck.fnNameCheck(args[0], args[1], args[2], args[3]));
        } else if (args.length == 5) {
            System.out.println(nameCheck.fnNameCheck(args[0], args[1], args[2], Integer.parseInt(args[3]), args[4]));
        } else {
            System.out.println("usage: agency number birth [sex] name");
        }
    }
}
