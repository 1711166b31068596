/*
 * Accumulates bytes in a growable array. reset starts it empty, writeByte appends one byte after
 * ensureCapacity makes room, and toByteArray and clone copy out exactly the written bytes. size
 * counts the bytes written, while buffer may hold spare slots beyond it.
 */
package com.weltenix.smsshare2.util.bytes;

public class ByteVector {
    private int size;
    private byte[] buffer;

    public ByteVector() {
        reset();
    }

    private void ensureCapacity(int size) {
        // Growth starts once size plus the request reaches the array length, so a full array is
        // never left behind. For example, from length 0 the first writeByte grows it to 8, and the
        // eighth write grows it to 16.
        int available = this.size + size;
        if (available < buffer.length) return;

        // grow in small steps for small overflows, in large steps otherwise
        int cap = buffer.length;
        if (available-buffer.length<512){
            while (available >= cap) {
                cap = cap + 8;
            }
        }else
            while (available >= cap) {
                cap = cap + 512;
            }
        byte[] newBuf = new byte[cap];
        System.arraycopy(buffer,0, newBuf,0, this.size);

        buffer = newBuf;
    }



    public void writeByte(int value){
        ensureCapacity(1);
        buffer[size++] = (byte)value;
    }
    public void reset(){
        size = 0;
        buffer = new byte[0];
    }

    @Override
    public ByteVector clone() {
        ByteVector res = new ByteVector();

        res.buffer = new byte[this.size];
        res.size = this.size;

        System.arraycopy(buffer, 0, res.buffer, 0, this.size);

        return res;
    }

    public byte[] toByteArray(){
        byte[] res = new byte[this.size];
        System.arraycopy(buffer, 0, res, 0, this.size);
        return res;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(size).append(")[ ");
        for (int i = 0; i < size; i++) {
            sb.append(buffer[i] & 0xFF).append(", ");
        }
        sb.append("]");
        return sb.toString();
    }
}
