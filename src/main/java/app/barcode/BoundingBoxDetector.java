/*
 * Finds the four corners of the dark region around a seed point in a binarised barcode image.
 * detect() grows a box from the constructor's start square, pushing the right, bottom, left and
 * top edges outward in that order while each new column or row holds a black pixel. It repeats
 * these rounds until one adds nothing. It then cuts inward diagonally from each box corner to find
 * the nearest black pixel, and getCorners shifts those points by one pixel. An edge reaching the
 * image border, or a corner with no black pixel, ends in NotFoundException.
 */
package app.barcode;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

// 从给定中心点向外扩展检测框，找出图像中黑色区域的四个顶点
public final class BoundingBoxDetector {

  private final BitMatrix image;
  private final int height;  // 图像高
  private final int width;  // 图像宽
  // 初始检测框的左右边界
  private final int left;
  private final int right;
  // 初始检测框的上下边界
  private final int top;
  private final int bottom;

  // 构造
  // @param image BitMatrix形式的扫描结果
  public BoundingBoxDetector(BitMatrix image) throws NotFoundException {
    this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
  }

  /**
   * Centres a square of side initSize (rounded down to even) on (x, y); the default of 10 on a
   * 100x100 image gives left=45, right=55, top=45, bottom=55, and the whole square must lie inside
   * the image.
   */
  public BoundingBoxDetector(BitMatrix image, int initSize, int x, int y) throws NotFoundException {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    int halfsize = initSize / 2;
    left = x - halfsize;
    right = x + halfsize;
    top = y - halfsize;
    bottom = y + halfsize;
    if (top < 0 || left < 0 || bottom >= height || right >= width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  // 检测
  // @return 返回四个顶点，失败抛出异常
  public ResultPoint[] detect() throws NotFoundException {
    // Works on local copies, so the start box in the fields is unchanged and detect() can run
    // again from the same start.
    int left = this.left;
    int top = this.top;
    int right = this.right;
    int bottom = this.bottom;

    boolean done = false;
    boolean findPixel = false; // 至少有一轮在边界上发现了黑点
    boolean leftFound = false;
    boolean rightFound = false;
    boolean topFound = false;
    boolean bottomFound = false;
    boolean found = true;
    while (found) { // loop of expand box.
      found = false;
      boolean colFound = true;
      // Until the first black column is met (rightFound false), the edge keeps stepping over blank
      // columns; after that it advances only while the tested column has black, so it stops one
      // past the last black column. The other three loops work the same way.
      while ((colFound || (!rightFound)) && (right < width)) { // try to expand the right border.
        colFound = hasBlackInRange(top, bottom, right, false);
        if (colFound) {
          right++;
          rightFound = true;
          found = true;
        } else {
          if (!rightFound) {
            right++;
          }
        }
        // A box edge at the image border means the region is not enclosed by white, so the whole
        // search is aborted.
        if (right >= width) {
          done = true;// break the loop of expanding.
        }
      }
      if (done) {
        break;
      }
      boolean rowFound = true;
      while ((rowFound || (!bottomFound)) && (bottom < height)) { //expand the bottom border.
        rowFound = hasBlackInRange(left, right, bottom, true);
        if (rowFound) {
          bottom++;
          bottomFound = true;
          found = true;
        } else {
          if (!bottomFound) {
            bottom++;
          }
        }
        if (bottom >= height) {
          done = true;
        }
      }
      if (done) {
        break;
      }
      colFound = true;
      while ((colFound || (!leftFound)) && (left >= 0)) { //expand the left border.
        colFound = hasBlackInRange(top, bottom, left, false);
        if (colFound) {
          left--;
          leftFound = true;
          found = true;
        } else {
          if (!leftFound) {
            left--;
          }
        }
        if (left < 0) {
          done = true;
        }
      }
      if (done) {
        break;
      }
      rowFound = true;
      while ((rowFound || (!topFound)) && (top >= 0)) { //expand the top border.
        rowFound = hasBlackInRange(left, right, top, true);
        if (rowFound) {
          top--;
          found = true;
          topFound = true;
        } else {
          if (!topFound) {
            top--;
          }
        }
        if (top < 0) {
          done = true;
        }
      }
      if (done) {
        break;
      }
      // If the first round does not abort, its right loop must have found black, so findPixel is
      // already true after that round.
      if (found) {
        findPixel = true;
      }
    }

    if (done || (!findPixel)) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Cut k joins (left, bottom-k) and (left+k, bottom), a diagonal k pixels from the corner; k
    // grows until a black pixel turns up, giving the black point nearest that corner. All four
    // searches share the bound right - left.
    ResultPoint bottomLeft = null;
    int length = right - left;
    for (int xd = 1; (bottomLeft == null && xd < length); xd++) {
      bottomLeft = findBlackPointOnSegment(left, bottom - xd, left + xd, bottom);
    }
    if (bottomLeft == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint topLeft = null;
    for (int xd = 1; (topLeft == null && xd < length); xd++) {
      topLeft = findBlackPointOnSegment(left, top + xd, left + xd, top);
    }
    if (topLeft == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint topRight = null;
    for (int xd = 1; topRight == null && xd < length; xd++) {
      topRight = findBlackPointOnSegment(right, top + xd, right - xd, top);
    }
    if (topRight == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint bottomRight = null;
    for (int xd = 1; bottomRight == null && xd < length; xd++) {
      bottomRight = findBlackPointOnSegment(right, bottom - xd, right - xd, bottom);
    }
    if (bottomRight == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    return getCorners(bottomRight, bottomLeft, topRight, topLeft);
  }

  // 得到四个顶点
  // @return 各自偏移一个像素后的四个顶点
  private ResultPoint[] getCorners(
      ResultPoint bottomLeft,
      ResultPoint bottomRight,
      ResultPoint topLeft,
      ResultPoint topRight
  ) {

    // By the call order, (x0, y0) is the detected bottom-right point, (x1, y1) bottom-left, (x2,
    // y2) top-right and (x3, y3) top-left; the result is ordered top-left, bottom-left, top-right,
    // bottom-right.
    float x0 = bottomLeft.getX();
    float y0 = bottomLeft.getY();
    float x1 = bottomRight.getX();
    float y1 = bottomRight.getY();
    float x2 = topLeft.getX();
    float y2 = topLeft.getY();
    float x3 = topRight.getX();
    float y3 = topRight.getY();

    // 按第一个点位于图像左半还是右半决定偏移方向
    if (x0 < width / 2.0f) {
      ResultPoint p0 = new ResultPoint(x3 - 1.0f, y3 + 1.0f);
      ResultPoint p1 = new ResultPoint(x1 + 1.0f, y1 + 1.0f);
      ResultPoint p2 = new ResultPoint(x2 - 1.0f, y2 - 1.0f);
      ResultPoint p3 = new ResultPoint(x0 + 1.0f, y0 - 1.0f);
      return new ResultPoint[]{p0, p1, p2, p3};
    } else {
      ResultPoint p0 = new ResultPoint(x3 + 1.0f, y3 + 1.0f);
      ResultPoint p1 = new ResultPoint(x1 + 1.0f, y1 - 1.0f);
      ResultPoint p2 = new ResultPoint(x2 - 1.0f, y2 + 1.0f);
      ResultPoint p3 = new ResultPoint(x0 - 1.0f, y0 - 1.0f);
      return new ResultPoint[]{p0, p1, p2, p3};
    }
  }

  // 判断范围内是否有黑色像素点
  // @param fixed 固定坐标
  // @param horizontal true水平方向，纵坐标不变
  //             false竖直方向，横坐标不变
  // @return true有黑色像素点，false没有
  private boolean hasBlackInRange(
      int min,
      int max,
      int fixed,
      boolean horizontal
  ) {
    // In horizontal mode x runs from min to max inclusive along row fixed, otherwise y runs along
    // column fixed; it returns on the first black pixel.
    if (horizontal) {
      for (int i = min; i <= max; i++) {
        if (image.get(i, fixed)) {
          return true;
        }
      }
    } else {
      for (int i = min; i <= max; i++) {
        if (image.get(fixed, i)) {
          return true;
        }
      }
    }
    return false;
  }

  private ResultPoint findBlackPointOnSegment(
      float xa,
      float ya,
      float xb,
      float yb
  ) {
    // Distance
    int distance = MathUtils.round(MathUtils.distance(xa, ya, xb, yb));
    // Takes distance unit steps from (xa, ya) and never tests the far endpoint; for cut k=1,
    // sqrt(2) rounds to 1, so only (xa, ya) is tested, and a length that rounds to 0 skips the
    // loop and returns null.
    float dx = (xb - xa) / distance;
    float dy = (yb - ya) / distance;
    for (int i = 0; i < distance; i++) {
      int x = MathUtils.round(xa + i * dx);
      int y = MathUtils.round(ya + i * dy);
      if (image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }
    return null;
  }
}
