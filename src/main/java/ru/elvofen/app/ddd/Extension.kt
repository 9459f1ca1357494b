/*
 * Copies floats between Kotlin float data and JNA native memory, and logs float ranges. Each
 * native float takes 4 bytes, so element i sits at byte offset i*4. In the offset overloads,
 * po_offset and ar_offset count floats, not bytes. Matrix44F, Vec4F and Vec2F are read through
 * their data arrays as 16, 4 and 2 floats.
 */
package ru.elvofen.app.ddd

import android.util.Log

import cn.garretix.Matrix44F
import cn.garretix.Vec2F
import cn.garretix.Vec4F

import com.sun.jna.Memory
import com.sun.jna.Pointer

fun Pointer.updateByMatrix44F(m: Matrix44F) {
    for (i in 0..15) {
        setFloat(i.toLong() * 4, m.data[i])
    }
}
fun Pointer.updateByVec4F(m: Vec4F) {
    for (i in 0..3) {
        setFloat(i.toLong() * 4, m.data[i])
    }
}
fun Pointer.updateByVec2F(m: Vec2F) {
    for (i in 0..1) {
        setFloat(i.toLong() * 4, m.data[i])
    }
}
fun Pointer.updateByFloatArray(m: FloatArray) {
    for (i in m.indices) {
        setFloat(i.toLong() * 4, m[i])
    }
}


/**
 * Example: ar_offset 2, po_offset 3 and length 2 write m[2] to byte 12 and m[3] to byte 16.
 */
fun Pointer.updateByFloatArray(m: FloatArray, ar_offset : Int, po_offset : Long, length : Int) {
    for (i in 0..<length) {
        setFloat((i.toLong() + po_offset) * 4, m[ar_offset + i])
    }
}
/**
 * Builds one string and logs it once at warning level. With newLineEvery 4 and length 6, the
 * values print as rows of 4 and 2.
 */
fun Pointer.printFloats(prefix: String, po_offset: Long, length: Int, format: String = "%.2f", newLineEvery : Int = 4) {
    var logString = prefix+" ["
    for (i in 0..< length) {
        // A line break precedes every newLineEvery-th value; the last value gets no trailing
        // comma.
        logString += String.format((if (i % newLineEvery == 0) "\n" else "")+format+(if (i == (length - 1)) "" else ", "), getFloat((i.toLong() + po_offset) * 4))
    }
    Log.w("pointer",logString+"\n]")
}
fun Matrix44F.printFloats(prefix: String, ar_offset: Int, length: Int, format: String = "%.2f", newLineEvery: Int = 4) {
    var logString = prefix + " ["
    for (i in 0 until length) {
        logString += String.format((if (i % newLineEvery == 0) "\n" else "") + format + (if (i == (length - 1)) "" else ", "), data[ar_offset + i])
    }
    Log.w("matrix44F", "$logString\n]")
}
fun FloatArray.printFloats(prefix: String, ar_offset: Int, length: Int, format: String = "%.2f", newLineEvery: Int = 4) {
    var logString = "$prefix ["
    for (i in 0 until length) {
        logString += String.format((if (i % newLineEvery == 0) "\n" else "") + format + (if (i == (length - 1)) "" else ", "), this[ar_offset + i])
    }
    Log.w("floatarray", "$logString\n]")
}
/**
 * Allocates a new native block of 4 bytes per element and copies the whole array into it.
 */
fun FloatArray.pointer() : Pointer {
    var p = Memory(this.size.toLong() * 4)
    for (i in 0..<size) {
        p.setFloat(i.toLong() * 4, this[i])
    }
    return p
}

fun FloatArray.updateByPointer(p : Pointer,ar_offset : Int, po_offset : Long, length : Int) {
    for (i in 0..<length) {
        this[ar_offset + i] = p.getFloat((i.toLong() + po_offset) * 4)
    }

}

/**
 * Reads the first 16 floats at p into the matrix, the reverse of updateByMatrix44F.
 */
fun Matrix44F.updateByPointer(p : Pointer) {
    for (i in 0 .. 15) {
        this.data[i] = p.getFloat(i.toLong() * 4)
    }
}
