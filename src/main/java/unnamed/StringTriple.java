package unnamed;

/**
 * 같은 타입의 3개 매개변수를 반환해야 되는 경우 사용하는 클래스.
 */
public class StringTriple {

	private String	first	= "";
	private String	second	= "";
	private String	third	= "";

	
	public String getFirst() {
		return first;
	}
	
	public void setFirst(String first) {
		this.first = first;
	}
	
	public String getSecond() {
		return second;
	}
	
	public void setSecond(String second) {
		this.second = second;
	}
	
	public String getThird() {
		return third;
	}
	
	public void setThird(String third) {
		this.third = third;
	}

	/* A USB camera's identity: vendor id, product id and descriptor hash. */
	public void setVendorId(String vendorId) {
		setFirst(vendorId);
	}

	public void setProductId(String productId) {
		setSecond(productId);
	}

	public void setDescriptorHash(String hash) {
		setThird(hash);
	}

	public String getDeviceId() {
		return getFirst();
	}

	public String getDeviceName() {
		return getSecond();
	}

	public String getHashCode() {
		return getThird();
	}
}
