/*
 * Declares an empty public class with no fields or methods.
 */
package cn.velvofen.app.show.geek;

public class RRGeekUtil {

}
