/*
 * Plain mutable holder of three ints and a float scale; the ints start at 0 and the scale at 1.0,
 * so an untouched instance reads as unscaled.
 */
package unnamed;

/**
 * 세 개의 정수 값과 배율을 담는 클래스.<br>
 *
 */

public class ViewState{
	
	private int first;
	private int second;
	private int third;
	private	float scale = 1.0f;
	
	public int getFirst() {
		return first;
	}
	public void setFirst(int first) {
		this.first = first;
	}
	
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	
	public int getThird() {
		return third;
	}
	public void setThird(int third) {
		this.third = third;
	}
	
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
}
