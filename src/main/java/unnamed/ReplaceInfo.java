/*
 * Plain holder of a name, index, z-order and PIP flag; the two-argument constructor leaves name
 * null and index -1, and toString prints all four.
 */
package unnamed;

public class ReplaceInfo {
  public int index;
  public boolean pip;
  public String name;
  public int zOrder;

  public ReplaceInfo(String name, int index, int zOrder, boolean pip)
  {
    this.name = name;
    this.index = index;
    this.zOrder = zOrder;
    this.pip = pip;
  }

  public ReplaceInfo(int zOrder, boolean pip)
  {
    this(null, -1, zOrder, pip);
  }

  @Override
  public String toString()
  {
    return String.format("ReplaceInfo(name1:%s, index:%d, z:%d, isPIP:%s)", this.name,
            Integer.valueOf(this.index), Integer.valueOf(this.zOrder), this.pip ? "true" : "false");
  }
}
