/* Stand-in for @kotlin.Metadata as shrunk into the Kakao AdFit pieces (its own annotation, since javac-built classes
   that carry kotlin.Metadata would be read as Kotlin classes). */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface bfm {
    int a();

    int[] b();

    int[] c();

    String d();

    String[] e();
}
