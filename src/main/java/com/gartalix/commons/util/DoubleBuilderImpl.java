package com.gartalix.commons.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * DoubleBuilder over AbstractDoubleBuilder. Direct blocks keep ByteBuffer's default order, which
 * getDouble and putDouble use too.
 */
public class DoubleBuilderImpl extends AbstractDoubleBuilder {

	public DoubleBuilderImpl() {
		super();
	}

	public DoubleBuilderImpl(double[] arr) {
		super(arr);
	}

	public DoubleBuilderImpl(int size) {
		super(size);
	}

	@Override
	public ByteOrder order() {
		return ByteOrder.BIG_ENDIAN;
	}

	/**
	 * 把arr[offset, offset+length)写入dbb当前位置,位置移到写入数据之后
	 */
	@Override
	protected void putArrIntoDirectByteBuffer(ByteBuffer dbb, Object arr,
			int offset, int length) {
		dbb.asDoubleBuffer().put((double[]) arr, offset, length);
		dbb.position(dbb.position() + length * this.typeSize);
	}
}
