/*
 * Pairs one raw byte array for the printer with a flag. Both start unset (null data, false flag),
 * and setData stores the caller's array itself without copying it.
 */
package com.brilaria.IvyCosmetics4Android.printer;

/**
 * プリンタに送るコマンド1件分です。countRow が true のデータだけが印字行として数えられます
 */
public class CommandData {

    private byte[] data;
    private boolean countRow;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isCountRow() {
        return countRow;
    }

    public void setCountRow(boolean countRow) {
        this.countRow = countRow;
    }
}
