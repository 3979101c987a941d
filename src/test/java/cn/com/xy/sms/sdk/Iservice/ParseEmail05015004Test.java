/*
 * Tests the rule JSON from ParseEmail05015004.getRecerJson by parsing it with org.json and walking
 * every nested object. allObjects and collect flatten the tree depth-first into one list, and
 * captureOf and assertCaptures find a node by its "key" and run its "regex" on sample cell text.
 * The tests check the root fields and key set, that every pattern compiles, that each lastNode
 * matches its last recNode, and that repeated calls return the same String instance.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ParseEmail05015004Test {

    /** Every JSON object in the rule tree, the root first. */
    private static List<JSONObject> allObjects() {
        List<JSONObject> found = new ArrayList<JSONObject>();
        // The JSON is parsed again on each call, so each caller walks its own freshly built
        // objects.
        collect(new JSONObject(ParseEmail05015004.getRecerJson()), found);
        return found;
    }

    /**
     * An object is added before its values are visited, so parents come before their children.
     * Arrays are only descended into and never added, and scalar values are ignored.
     */
    private static void collect(Object value, List<JSONObject> found) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            found.add(object);
            for (String name : object.keySet()) {
                collect(object.get(name), found);
            }
        } else if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) {
                collect(item, found);
            }
        }
    }

    /** The compiled capture pattern of the first node that catches the given key. */
    private static Pattern captureOf(String key) {
        for (JSONObject node : allObjects()) {
            // optString yields an empty string for a node without "key", so the comparison fails
            // instead of throwing. Nodes with the key but no "regex" are skipped, so which node
            // wins depends on traversal order.
            if (key.equals(node.optString("key")) && node.has("regex")) {
                return Pattern.compile(node.getString("regex"));
            }
        }
        // Failing here keeps a missing rule from becoming a null pattern later.
        throw new AssertionError("no capture pattern for " + key);
    }

    private static void assertCaptures(String key, String cellText, String value) {
        Matcher matcher = captureOf(key).matcher(cellText);
        assertTrue(key + " finds nothing in " + cellText, matcher.find());
        // The pattern needs at least one capturing group. Trimming drops spacing it may capture,
        // so "money" on the sample text gives "1,288.50".
        assertEquals(key, value, matcher.group(1).trim());
    }

    @Test
    public void returnsTheWholeRuleSetOnceAndThenTheCachedString() {
        String json = ParseEmail05015004.getRecerJson();
        JSONObject rules = new JSONObject(json);
        assertEquals("05015004", rules.getString("id"));
        assertEquals("travel_hotelorder_", rules.getString("prefix"));
        assertEquals(Arrays.asList("support@dm.ly.com", "support@ly.com"), rules.getJSONArray("owners").toList());
        assertEquals("\u540c\u7a0b\u9152\u5e97\u8ba2\u5355", rules.getString("sceneName"));
        assertEquals(1, rules.getJSONArray("matchs").length());

        Set<String> keys = new HashSet<String>();
        for (JSONObject node : allObjects()) {
            if (node.has("key")) {
                keys.add(node.getString("key"));
            }
        }
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("name_booker", "ordernum", "subscriber",
                "checkindate", "checkintime_arr", "checkoutdate", "checkouttime", "roomtype", "roomnum", "guestnum",
                "type_payment", "moneytype", "money", "hotelname", "hoteladd", "hotelphonenum")));

        // Uses == rather than equals, so it passes only when the very same String object comes
        // back.
        assertTrue("a second call returns the cached String", json == ParseEmail05015004.getRecerJson());
    }

    @Test
    public void everyPatternCompilesAsAJavaRegex() {
        int compiled = 0;
        for (JSONObject node : allObjects()) {
            for (String name : Arrays.asList("regex", "matchText", "inKeywordPattern")) {
                if (node.has(name)) {
                    // A bad pattern throws PatternSyntaxException, which fails the test.
                    Pattern.compile(node.getString(name));
                    compiled++;
                }
            }
        }
        // Stops the test passing when none of the three fields are present at all.
        assertTrue(compiled > 0);
    }

    @Test
    public void everyLastNodeRepeatsTheLastOfItsRecNodes() {
        int checked = 0;
        for (JSONObject node : allObjects()) {
            if (node.has("recNodes")) {
                JSONArray recNodes = node.getJSONArray("recNodes");
                assertTrue(node.has("lastNode"));
                // similar compares contents, not identity. An empty recNodes would make index -1
                // throw.
                assertTrue(node.getJSONObject("lastNode").similar(recNodes.getJSONObject(recNodes.length() - 1)));
                checked++;
            }
        }
        assertTrue(checked > 0);
    }

    @Test
    public void capturePatternsFindTheirValuesThroughBothEscapingLayers() {
        assertCaptures("checkindate", "2026-12-15", "2026-12-15");
        assertCaptures("money", "\u603b\u91d1\u989d 1,288.50", "1,288.50");
        assertCaptures("hotelphonenum", "(0512)82209000", "(0512)82209000");

        int terminators = 0;
        for (JSONObject node : allObjects()) {
            for (String name : Arrays.asList("regex", "matchText")) {
                String pattern = node.optString(name);
                // optString gives an empty string for absent fields, and those are skipped. Any
                // pattern with this character must match, as a whole string, both the character
                // alone and " : ".
                if (pattern.contains("\uff1a")) {
                    assertTrue(name, Pattern.matches(pattern, "\uff1a"));
                    assertTrue(name + " " + pattern, Pattern.matches(pattern, " : "));
                    terminators++;
                }
            }
        }
        // Ensures at least one such pattern was actually checked.
        assertTrue(terminators > 0);
    }
}
