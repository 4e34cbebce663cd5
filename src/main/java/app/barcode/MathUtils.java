/*
 * Geometry helpers for the barcode detector: Euclidean distance for float or int coordinates,
 * rounding, and summing an int array.
 */
package app.barcode;

// 数字计算工具
public final class MathUtils {

  public static float distance(float x, float y, float x2, float y2) {
    float xDiff = x - x2;
    float yDiff = y - y2;
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }

  public static float distance(int x, int y, int x2, int y2) {
    int xDiff = x - x2;
    int yDiff = y - y2;
    return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
  }

  // 四舍五入，与Math.round()区别：负数向负无穷方向近
  public static int round(float d) {
    // Adds ±0.5, then the cast truncates toward zero, so 2.5 gives 3 and -2.5 gives -3, where
    // Math.round gives -2.
    return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
  }

  // 累加
  public static int sum(int[] array) {
    int count = 0;
    for (int a : array) {
      count += a;
    }
    return count;
  }
}
