package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import namecheck.NameCheckServer;

// stubs/ 의 대체 서버를 상대로 SNameCheck 를 확인
class SNameCheckTest {
    /**
     * JUnit makes a new test instance per test method by default, so the setTimeOut call in
     * timeOut does not carry over to other tests.
     */
    private final SNameCheck nameCheck = new SNameCheck();

    @BeforeAll
    static void startServer() throws Exception {
        // Runs once per class because the server binds fixed ports, so a second start would fail.
        // It reads its default file path relative to the working directory.
        NameCheckServer.main(new String[0]);
    }

    @BeforeEach
    void setUrl() {
        // Reset before every test because communicationErrors and timeOut overwrite this property.
        System.setProperty("namecheck.url", "http://127.0.0.1/cnm_mask.asp");
    }

    @Test
    void sixDigitForm() {
        assertEquals("00", nameCheck.fnNameCheck("1234", "12345678", "900101", "홍길동"));
        assertEquals("21", nameCheck.fnNameCheck("1234", "12345678", "900101", "홍길순"));
    }

    @Test
    void eightDigitFormWithSexCode() {
        assertEquals("00", nameCheck.fnNameCheck("1234", "23456789", "19851224", 0, "김영희"));
        // Only the eight-digit form sends the sex code, so the same person with the wrong code
        // gives 21.
        assertEquals("21", nameCheck.fnNameCheck("1234", "23456789", "19851224", 1, "김영희"));
        assertEquals("00", nameCheck.fnNameCheck("1234", "34567890", "20030315", 1, "이철수"));
        assertEquals("21", nameCheck.fnNameCheck("1234", "34567890", "20030315", 0, "이철수"));
    }

    @Test
    void inputErrors() {
        assertEquals("9", nameCheck.fnNameCheck("123", "12345678", "900101", "홍길동"));
        assertEquals("9", nameCheck.fnNameCheck("1234", "1234567", "900101", "홍길동"));
        assertEquals("9", nameCheck.fnNameCheck("1234", "12345678", "19900101", "홍길동"));
        assertEquals("9", nameCheck.fnNameCheck("1234", "12345678", "900101", 1, "홍길동"));
        assertEquals("9", nameCheck.fnNameCheck("1234", "1234567a", "900101", "홍길동"));
        assertEquals("9", nameCheck.fnNameCheck("1234", "12345678", "900101", "AB"));
        assertEquals("9", nameCheck.fnNameCheck("1234", "12345678", "900101", String.join("", Collections.nCopies(51, "A"))));
        assertEquals("9", nameCheck.fnNameCheck("1234", "12345678", "19900101", 2, "홍길동"));
        assertEquals("9", nameCheck.fnNameCheck("1234", "12345678", "17900101", 1, "홍길동"));
    }

    @Test
    void communicationErrors() {
        System.setProperty("namecheck.url", "http://127.0.0.2/cnm_mask.asp");
        assertEquals("63", nameCheck.fnNameCheck("1234", "12345678", "900101", "홍길동"));
        System.setProperty("namecheck.url", "unknown://127.0.0.1/cnm_mask.asp");
        assertEquals("62", nameCheck.fnNameCheck("1234", "12345678", "900101", "홍길동"));
    }

    @Test
    void timeOut() throws Exception {
        // 접속은 받지만 응답하지 않는 81 ~ 85 포트
        ServerSocket[] silent = new ServerSocket[5];
        for (int i = 0; i < 5; i++) silent[i] = new ServerSocket(81 + i, 50, InetAddress.getByName("127.0.0.3"));
        try {
            System.setProperty("namecheck.url", "http://127.0.0.3/cnm_mask.asp");
            nameCheck.setTimeOut(1000);
            long start = System.currentTimeMillis();
            assertEquals("63", nameCheck.fnNameCheck("1234", "12345678", "900101", "홍길동"));
            // With a 1000 ms timeout, the failed call must return within 4 seconds.
            assertTrue(System.currentTimeMillis() - start < 4000);
        } finally {
            for (ServerSocket s : silent) s.close();
        }
    }
}
