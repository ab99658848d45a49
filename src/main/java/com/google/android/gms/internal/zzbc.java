/*
 * A protocol-buffer message with five optional Long fields, numbered 1 to 5, where null means the
 * field is absent. a() adds the encoded size of each set field to the size reported by super.
 * a(zzflj) reads tags until it reaches 0, and a(zzflk) writes the set fields in field-number order
 * before super writes the rest. Fields 1 and 2 are private, and fields 3 to 5 are public.
 */
package com.google.android.gms.internal;

public final class zzbc
  extends zzflm<zzbc>
{
  private Long d = null;
  private Long e = null;
  public Long a = null;
  public Long b = null;
  public Long c = null;
  
  public zzbc()
  {
    this.Y = -1;
  }
  
  @Override
  protected final int a()
  {
    int size = super.a();
    if (this.d != null) {
      size += zzflk.e(1, this.d.longValue());
    }
    if (this.e != null) {
      size += zzflk.e(2, this.e.longValue());
    }
    if (this.a != null) {
      size += zzflk.e(3, this.a.longValue());
    }
    if (this.b != null) {
      size += zzflk.e(4, this.b.longValue());
    }
    if (this.c != null) {
      size += zzflk.e(5, this.c.longValue());
    }
    return size;
  }
  
  @Override
  public final zzfls a(zzflj input)
  {
    // Tag 0 ends the input. Each tag is the field number shifted left 3 bits and combined with
    // wire type 0: 8 is (1 << 3) | 0 for field 1, and 40 is field 5. Unknown tags go to
    // super.a(input, tag), and if that returns false, reading stops and the partly filled message
    // is returned.
    for (;;)
    {
      int tag = input.a();
      if (tag == 0) {
        return this;
      }
      switch (tag)
      {
      default: 
        boolean handled = super.a(input, tag);
        if (handled) {
          continue;
        }
        return this;
      case 8: 
        // A repeated field number overwrites the earlier value.
        this.d = Long.valueOf(input.i());
        break;
      case 16: 
        this.e = Long.valueOf(input.i());
        break;
      case 24: 
        this.a = Long.valueOf(input.i());
        break;
      case 32: 
        this.b = Long.valueOf(input.i());
        break;
      case 40: 
        this.c = Long.valueOf(input.i());
      }
    }
  }
  
  @Override
  public final void a(zzflk output)
    throws zzfll
  {
    if (this.d != null) {
      output.b(1, this.d.longValue());
    }
    if (this.e != null) {
      output.b(2, this.e.longValue());
    }
    if (this.a != null) {
      output.b(3, this.a.longValue());
    }
    if (this.b != null) {
      output.b(4, this.b.longValue());
    }
    if (this.c != null) {
      output.b(5, this.c.longValue());
    }
    // Known fields are written before whatever super.a adds, matching the order used for sizing.
    super.a(output);
  }
}
