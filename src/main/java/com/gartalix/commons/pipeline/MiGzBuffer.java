package com.gartalix.commons.pipeline;

public final class MiGzBuffer {
  /**
   * The page backing this buffer.
   */
  private final byte[] _data;

  /**
   * Length of this buffer. Not necessarily equal to {@link #_data}.length. Corresponds to the number of bytes output.
   */
  private final int _length;

  /**
   * Returns the backing array itself. Only the first getLength() bytes were output.
   */
  public byte[] getData() {
    return _data;
  }

  public int getLength() {
    return _length;
  }

  public MiGzBuffer(final byte[] data, final int length) {
    _data = data;
    _length = length;
  }

}
