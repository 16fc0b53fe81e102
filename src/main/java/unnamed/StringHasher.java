/*
 * Hashes a string one character at a time: the running hash is XORed with itself shifted left six
 * bits and then with the character. A null string is rejected. For example, "ab" gives 97 and then
 * 6211.
 */
package unnamed;

public final class StringHasher {

    private StringHasher() {
    }

    public static int hash(String s) {

        if (s == null) {

            throw new IllegalArgumentException("Cannot hash a null string");
        }
        StringBuffer temp = new StringBuffer(s);
        int length = temp.length();
        int hash = 0;

        for (int i = 0; i < length; i++) {

            hash = hash ^ hash << 6 ^ temp.charAt(i);
        }
        return hash;
    }
}
