import cn.com.xy.sms.sdk.Iservice.ParseEmail05015004;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Prints the rule JSON of scene 05015004 as UTF-8, as a caller of the rule class gets it. */
public class PrintRules {
    public static void main(String[] args) {
        // Wraps System.out so non-ASCII text is encoded as UTF-8, flushed on println.
        new PrintStream(System.out, true, StandardCharsets.UTF_8).println(ParseEmail05015004.getRecerJson());
    }
}
