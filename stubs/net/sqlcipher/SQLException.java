// Stand-in for SQLCipher's net.sqlcipher.SQLException (an unchecked SQL error).
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String error) {
        super(error);
    }
}
