package app.license;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Stand-in for the Windows registry that the licence code reads and writes (hkey -0x7fffffff is
 * HKEY_CURRENT_USER). This machine has no registry: every call fails with an
 * InvocationTargetException, which the callers catch and print, so nothing is read or stored and
 * the licence state stays as the other checks leave it.
 */
final class Bounds {

    private Bounds() {}

    private static InvocationTargetException noRegistry(String path) {
        return new InvocationTargetException(new UnsupportedOperationException("no Windows registry: " + path));
    }

    static String readValue(int hkey, String path, String key)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        throw noRegistry(path);
    }

    static void writeValue(int hkey, String path, String key, String value)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        throw noRegistry(path);
    }

    static List listSubKeys(int hkey, String path)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        throw noRegistry(path);
    }

    static void createKey(int hkey, String path)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        throw noRegistry(path);
    }
}
