/*
 * Serializes a subclass's public fields to bytes by reflection and reads them back. The field list
 * from getSaveIds for a version fixes both order and layout, so writeBytes and readFromBytes must
 * use the same version for the bytes to line up. After the common fields, each side passes the
 * stream to its hook for the subclass's own data. A second format writes TimeObj lists as six
 * fixed-size ints per entry with no header.
 */
package com.lanravo.ecxlib.data.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据保存的基类：按getSaveIds给出的字段名依次读写公共字段，再交给afterCommonWrite/afterCommonRead。
 * 整数为4字节大端；int字段直接写；float字段在getMutiRateIds中时写round(值*RATE)，否则写其位；
 * String与Bitmap写长度（-1为空）再写UTF-8字节或PNG字节。
 */
public abstract class BaseData {
    /**
     * This is the fixed-point scale for listed floats: 1.234 is written as round(123.4) = 123 and
     * read back as 1.23, so only two decimals survive.
     */
    public static final int RATE = 100;

    /**
     * Each name must be a public field of the subclass, and the order returned is the byte order
     * in the stream.
     */
    public abstract String[] getSaveIds(int version);

    /**
     * This is empty by default, so every float is stored as its raw IEEE bits unless a subclass
     * lists it here.
     */
    public Set<String> getMutiRateIds(int version) {
        return new HashSet<String>();
    }

    public void afterCommonWrite(ByteArrayOutputStream out, int version) {
    }

    public void afterCommonRead(ByteArrayInputStream in, int version) {
    }

    public void writeBytes(ByteArrayOutputStream out, int version) throws IOException {
        Set<String> rateids = getMutiRateIds(version);
        try {
            for (String id : getSaveIds(version)) {
                // getField finds public fields only, and a missing name surfaces as an IOException
                // wrapping the reflection error.
                Field f = getClass().getField(id);
                Class<?> t = f.getType();
                // Fields of any type other than int, float, String and Bitmap are skipped on both
                // sides, so they add no bytes.
                if (t == int.class) {
                    writeIntValue(out, f.getInt(this));
                } else if (t == float.class) {
                    float v = f.getFloat(this);
                    writeIntValue(out, rateids.contains(id) ? Math.round(v * RATE) : Float.floatToIntBits(v));
                } else if (t == String.class) {
                    String s = (String) f.get(this);
                    writeBlock(out, s == null ? null : s.getBytes("UTF-8"));
                } else if (t == Bitmap.class) {
                    Bitmap bmp = (Bitmap) f.get(this);
                    byte[] png = null;
                    if (bmp != null) {
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument has no effect and the bitmap
                        // decodes back to the same pixels.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, bout);
                        png = bout.toByteArray();
                    }
                    writeBlock(out, png);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        afterCommonWrite(out, version);
    }

    public void readFromBytes(byte[] bytes, int version) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        Set<String> rateids = getMutiRateIds(version);
        try {
            for (String id : getSaveIds(version)) {
                Field f = getClass().getField(id);
                Class<?> t = f.getType();
                if (t == int.class) {
                    f.setInt(this, readIntValue(in));
                } else if (t == float.class) {
                    int v = readIntValue(in);
                    f.setFloat(this, rateids.contains(id) ? (float) v / RATE : Float.intBitsToFloat(v));
                } else if (t == String.class) {
                    byte[] b = readBlock(in);
                    f.set(this, b == null ? null : new String(b, "UTF-8"));
                } else if (t == Bitmap.class) {
                    byte[] b = readBlock(in);
                    f.set(this, b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        afterCommonRead(in, version);
    }

    /**
     * Any IOException is printed and swallowed, and the caller gets whatever bytes were written
     * before it.
     */
    public byte[] getWriteTimeObjBytes(int version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeBytes(out, version);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    //每个点：时间、类型、x、y、w、h
    public byte[] getWriteTimeObjBytes(List<TimeObj> list, int version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (TimeObj obj : list) {
                writeIntValue(out, obj.time);
                writeIntValue(out, obj.type);
                writeIntValue(out, Float.floatToIntBits(obj.x));
                writeIntValue(out, Float.floatToIntBits(obj.y));
                writeIntValue(out, Float.floatToIntBits(obj.w));
                writeIntValue(out, Float.floatToIntBits(obj.h));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public List<TimeObj> readTimeObjs(byte[] b, int version) throws IOException {
        List<TimeObj> list = new ArrayList<TimeObj>();
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        // Reading stops when fewer than 24 bytes remain: 50 bytes give two entries, and the last 2
        // bytes are ignored.
        while (in.available() >= 24) {
            TimeObj obj = new TimeObj();
            obj.time = readIntValue(in);
            // Only the low 16 bits of the stored int survive the cast to char.
            obj.type = (char) readIntValue(in);
            obj.x = Float.intBitsToFloat(readIntValue(in));
            obj.y = Float.intBitsToFloat(readIntValue(in));
            obj.w = Float.intBitsToFloat(readIntValue(in));
            obj.h = Float.intBitsToFloat(readIntValue(in));
            list.add(obj);
        }
        return list;
    }

    private static void writeBlock(OutputStream out, byte[] b) throws IOException {
        if (b == null) {
            // -1 marks null, while an empty array writes length 0 and reads back as an empty
            // array, not null.
            writeIntValue(out, -1);
        } else {
            writeIntValue(out, b.length);
            out.write(b);
        }
    }

    private static byte[] readBlock(InputStream in) throws IOException {
        int len = readIntValue(in);
        if (len < 0) return null;
        // For a ByteArrayInputStream, available() is the exact remaining count, so a length past
        // the end throws EOFException before allocating.
        if (len > in.available()) throw new EOFException();
        byte[] b = new byte[len];
        in.read(b);
        return b;
    }

    /**
     * Bytes are big-endian: 0x01020304 becomes {1, 2, 3, 4}, and -1 becomes four 0xFF bytes.
     */
    public static byte[] int2ByteArray(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static void writeIntValue(OutputStream out, int v) throws IOException {
        out.write(int2ByteArray(v));
    }

    public static int readIntValue(InputStream in) throws IOException {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) throw new EOFException();
            // Bytes shift in from the right, so {1, 2, 3, 4} gives 0x01020304 again, and a short
            // stream throws EOFException.
            v = (v << 8) | b;
        }
        return v;
    }
}
