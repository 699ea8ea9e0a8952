/*
 * Static, stateless helpers that build strings, fill maps, read and write SharedPreferences,
 * launch an activity, and compute small arithmetic and hash-style formulas. The string helpers
 * come in three kinds: some return a finished String, some return a StringBuilder for further
 * appending, and some only mutate a builder the caller passed in. The class has no fields, so no
 * state is shared between calls. The only pairing is that putBooleanWithKey and
 * getBooleanPreference build the same joined preference key.
 */
package app.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlario.fast.web.browser.ActivityCreator;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shared helpers for string building and preferences.
 */
public class CommonUtils {

    /**
     * Java string concatenation renders a null operand as the text "null" rather than throwing.
     */
    public static String concat(String base, String suffix) {
        return base + suffix;
    }

    public static String concatWithBuilder(String a, String b, String c) {
        // Unlike concatThree, a null first argument throws NullPointerException, because the
        // StringBuilder(String) constructor reads its length.
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * The caller's builder is mutated, and the result includes anything it already held: a builder
     * holding "x" with 5 and "px" returns "x5px".
     */
    public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendLongAndString(StringBuilder builder, long value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String appendThreeStrings(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }

    public static String appendFourStrings(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d).toString();
    }

    /**
     * The parser's position description is taken at the moment of the call, so the text depends on
     * where parsing currently stands.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        return builder.append(parser.getPositionDescription()).append(suffix).toString();
    }

    /**
     * Capacity only sets the initial size, and the builder grows past it if needed. A negative
     * capacity throws NegativeArraySizeException.
     */
    public static StringBuilder newSizedBuilder(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    public static StringBuilder newBuilder(String initial) {
        return new StringBuilder().append(initial);
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderTriple(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder newBuilderFive(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /**
     * The raw HashMap holds exactly one entry, and callers may add further keys of any type.
     */
    public static HashMap singletonHashMap(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * Single calls are synchronized, but iterating the map still needs the caller to synchronize
     * on it manually.
     */
    public static Map newSynchronizedMap() {
        return Collections.synchronizedMap(new HashMap());
    }

    /**
     * Each value is passed before its key. If two keys are equal, the later put overwrites the
     * earlier one. The ints are autoboxed to Integer.
     */
    public static void putFourInts(int v1, HashMap map, String k1, int v2, String k2, int v3, String k3, int v4, String k4) {
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        map.put(k4, v4);
    }

    public static void putIntPreference(SharedPreferences pref, String key, int value) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // no failure is reported here.
        pref.edit().putInt(key, value).apply();
    }

    public static void putBooleanPreference(SharedPreferences pref, String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * The activity is started before ActivityCreator.applyActivityAnimation runs.
     */
    public static void launchActivity(MainBrowser context, Class<?> clazz, MainBrowser activity) {
        context.startActivity(new Intent(context, clazz));
        ActivityCreator.applyActivityAnimation(activity);
    }

    /**
     * For value 5, subtract 1, multiply 2 and offset 3, the result is (4*2)+3 = 11.
     */
    public static float scaleAndOffset(float value, float subtract, float multiply, float offset) {
        return ((value - subtract) * multiply) + offset;
    }

    public static float divideAndOffset(float value, float subtract, float divide, float offset) {
        // Float division by zero gives Infinity or NaN instead of throwing. For value 5, subtract
        // 1, divide 2 and offset 3, the result is 2+3 = 5.
        return ((value - subtract) / divide) + offset;
    }

    public static void setTextWithInt(String prefix, int value, TextView textView) {
        textView.setText(prefix + value);
    }

    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    public static void putBooleanWithKey(String key1, String key2, SharedPreferences.Editor editor, boolean value) {
        // The stored key is key1 followed by key2, which is the same key getBooleanPreference
        // reads.
        editor.putBoolean(key1 + key2, value).apply();
    }

    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup container, boolean attachToRoot) {
        // The inflater comes from parent's context, but the view is inflated into container. When
        // attachToRoot is true, the call returns container instead of the new view.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, container, attachToRoot);
    }

    public static void appendWithChar(StringBuilder builder, String prefix, char ch, String suffix) {
        builder.append(prefix).append(ch).append(suffix);
    }

    public static void appendThreeVoid(StringBuilder builder, String a, String b, String c) {
        builder.append(a).append(b).append(c);
    }

    public static void appendFourVoid(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }

    /**
     * For base 2, v1 3, v2 4 and v3 5, the result is 5*(6+4) = 50. Int overflow wraps silently.
     */
    public static int hashCombine(int base, int v1, int v2, int v3) {
        return v3 * ((base * v1) + v2);
    }

    public static boolean getBooleanPreference(String key1, String key2, SharedPreferences pref, boolean defValue) {
        return pref.getBoolean(key1 + key2, defValue);
    }

    public static String newSizedBuilderWithInt(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String newSizedBuilderFive(int capacity, String a, int b, String c, int d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }

    /**
     * A null string counts as "null", so it adds 4. For "abc" and length 10, the result is 13.
     */
    public static int stringLengthPlus(String s, int length) {
        return length + String.valueOf(s).length();
    }

    public static String newSizedBuilderPair(int capacity, String a, String b) {
        return new StringBuilder(capacity).append(a).append(b).toString();
    }

    public static int hashCodeMix(String name, int base, int prime) {
        // A null name throws NullPointerException. For name "a" (hash 97), base 1 and prime 31,
        // the result is 31*98 = 3038.
        return prime * (base + name.hashCode());
    }

    public static String newSizedBuilderTriple(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }

    public static String appendSimpleName(Class<?> clazz, StringBuilder builder, String suffix) {
        return builder.append(clazz.getSimpleName()).append(suffix).toString();
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatUri(String prefix, Uri uri) {
        // The Uri is rendered through its toString(), and a null uri appears as "null".
        return prefix + uri;
    }

    public static int hashFormula(int p, int a, int b, int c, int d) {
        // For p 1, a 2, b 3, c 4 and d 5, the result is 5*(3*3+4) = 65.
        return d * ((p + a) * b + c);
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        // The fragment is rendered through its toString().
        return prefix + fragment + suffix;
    }

    public static String concatBuilderPair(String prefix, String suffix) {
        // Same result as concat, except that a null prefix throws instead of becoming "null".
        return new StringBuilder(prefix).append(suffix).toString();
    }

}
