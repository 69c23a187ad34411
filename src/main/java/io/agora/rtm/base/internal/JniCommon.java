/*
 * Static JNI entry points with no Java body: allocating and freeing a ByteBuffer, and adding or
 * releasing a reference on a long native pointer.
 */
package io.agora.rtm.base.internal;

import java.nio.ByteBuffer;

public class JniCommon {

    public static native ByteBuffer nativeAllocateByteBuffer(int size);

    public static native void nativeAddRef(long refCountedPointer);

    public static native void nativeFreeByteBuffer(ByteBuffer buffer);

    public static native void nativeReleaseRef(long refCountedPointer);
}
