package unnamed;

public class Flags {

	public static boolean	firstFlag;
	public static boolean	secondFlag;
	public static boolean	thirdFlag;
	public static boolean	fourthFlag;
	public static boolean	fifthFlag;
}
