/*
 * Draws the axes of a trend chart: thin filled bars along the bottom and left edges, triangle
 * arrowheads at the right and top ends, and three tick marks on the left with text labels. Sizes
 * are fixed dp values computed once in the constructor. The view width is read at draw time, so
 * every path is rebuilt in each onDraw. Callers set colours with setDaytime and label text with
 * setLabels; neither call invalidates the view, so changes show on the next draw.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

public class TrendingConditionsIndicate extends View {
   private final int height;
   private String bottomLabel;
   private String middleLabel;
   private String topLabel;
   private final Paint textPaint;
   private final Paint linePaint;
   private final float strokeWidth;
   private final int marginLeft;
   private final int marginRight;
   private final int baseOffset;
   private final int topOffset;
   private final int triangleSize;
   private final int lineGap;
   private final int contentOffset;
   /**
    * Gap between ticks. The span from the lowest tick up to topOffset is split into thirds, so the
    * top tick sits one spacing below the axis top.
    */
   private final float rowSpacing;
   private final Path horizontalPath;
   private final Path verticalPath;
   private final Path rightTrianglePath;
   private final Path topTrianglePath;

   public TrendingConditionsIndicate(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      this.height = getResources().getDimensionPixelSize(R.dimen.trending_conditions_indicate_height);
      this.strokeWidth = DensityUtils.dp2px(getContext(), 1.5F);
      this.marginLeft = DensityUtils.dp2px(getContext(), 40.0F);
      this.marginRight = DensityUtils.dp2px(getContext(), 20.0F);
      this.baseOffset = DensityUtils.dp2px(getContext(), 6.0F);
      this.topOffset = DensityUtils.dp2px(getContext(), 8.0F);
      this.triangleSize = DensityUtils.dp2px(getContext(), 4.0F);
      this.lineGap = DensityUtils.dp2px(getContext(), 6.0F);
      this.contentOffset = this.baseOffset + this.topOffset;
      // Example: height 120, baseOffset 6 and topOffset 8 give contentOffset 14 and spacing (120 -
      // 14 - 8) / 3 = 32.67, so the ticks fall at y 106, 73 and 40.
      this.rowSpacing = (this.height - this.contentOffset - this.topOffset) / 3.0F;
      this.linePaint = new Paint();
      this.linePaint.setAntiAlias(true);
      this.linePaint.setStrokeWidth(this.strokeWidth);
      // The axes are drawn as filled rectangles and triangles. The stroke width matters only for
      // the drawLine ticks and for the thickness of the paths built below.
      this.linePaint.setStyle(Paint.Style.FILL);
      this.textPaint = new Paint();
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint.setTextSize(this.getResources().getDimension(R.dimen.font_size_micro));
      this.horizontalPath = new Path();
      this.verticalPath = new Path();
      this.rightTrianglePath = new Path();
      this.topTrianglePath = new Path();
   }

   /**
    * The bottom axis is a rectangle one strokeWidth tall, lying just below y = height -
    * baseOffset. It runs from marginLeft - strokeWidth to width - marginRight, so it overlaps the
    * vertical bar and closes the corner.
    */
   private void buildHorizontalPath() {
      this.horizontalPath.reset();
      float left = this.marginLeft - this.strokeWidth;
      float bottom = (this.height - this.baseOffset) + this.strokeWidth;
      this.horizontalPath.moveTo(left, bottom);
      float viewWidth = this.getWidth();
      float rightX = viewWidth - this.marginRight;
      this.horizontalPath.lineTo(rightX, bottom);
      bottom = this.height - this.baseOffset;
      this.horizontalPath.lineTo(rightX, bottom);
      this.horizontalPath.lineTo(left, bottom);
      this.horizontalPath.close();
   }

   /**
    * The vertical axis is a rectangle strokeWidth wide, lying just left of x = marginLeft. It runs
    * from the bottom axis line up to y = topOffset.
    */
   private void buildVerticalPath() {
      this.verticalPath.reset();
      float startX = this.marginLeft - this.strokeWidth;
      float leftY = this.height - this.baseOffset;
      this.verticalPath.moveTo(startX, leftY);
      float endX = this.marginLeft;
      this.verticalPath.lineTo(endX, leftY);
      leftY = this.topOffset;
      this.verticalPath.lineTo(endX, leftY);
      this.verticalPath.lineTo(startX, leftY);
      this.verticalPath.close();
   }

   /**
    * Arrowhead at the right end of the bottom axis. Its horizontal leg reaches topOffset past the
    * axis end, and its vertical leg drops triangleSize below the axis line.
    */
   private void buildRightTrianglePath() {
      this.rightTrianglePath.reset();
      float startX = (float)this.getWidth() - (float)this.marginRight;
      float startY = this.height - this.baseOffset;
      this.rightTrianglePath.moveTo(startX, startY);
      float rightX = this.topOffset + startX;
      this.rightTrianglePath.lineTo(rightX, startY);
      startY += this.triangleSize;
      this.rightTrianglePath.lineTo(startX, startY);
      this.rightTrianglePath.close();
   }

   /**
    * Arrowhead at the top of the vertical axis. Its vertical leg runs from topOffset up to y = 0
    * along x = marginLeft, and its horizontal leg reaches triangleSize to the left.
    */
   private void buildTopTrianglePath() {
      this.topTrianglePath.reset();
      float startX = this.marginLeft;
      float startY = this.topOffset;
      this.topTrianglePath.moveTo(startX, startY);
      this.topTrianglePath.lineTo(startX, 0.0F);
      float leftX = startX - this.triangleSize;
      this.topTrianglePath.lineTo(leftX, startY);
      this.topTrianglePath.close();
   }

   /**
    * Both paints get the same colour, chosen by the flag.
    */
   public void setDaytime(boolean isDaytime) {
      this.linePaint.setColor(isDaytime ? 1728053247 : 872415231);
      this.textPaint.setColor(isDaytime ? 1728053247 : 872415231);
   }

   public void setLabels(String topLabel, String middleLabel, String bottomLabel) {
      this.topLabel = topLabel;
      this.middleLabel = middleLabel;
      this.bottomLabel = bottomLabel;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      try {
         this.buildHorizontalPath();
         canvas.drawPath(this.horizontalPath, this.linePaint);
         this.buildVerticalPath();
         canvas.drawPath(this.verticalPath, this.linePaint);
         // bottomLabel goes on the lowest tick (largest y) and topLabel on the highest one.
         int rowY = this.height - this.contentOffset;
         float tickEndX = this.marginLeft - this.lineGap;
         float tickStartX = this.marginLeft - this.strokeWidth;
         float lineY = rowY;
         canvas.drawLine(tickStartX, lineY, tickEndX, lineY, this.linePaint);
         // The text paint centres on x, so subtracting half the measured width puts the label's
         // right edge 10 px left of the tick's end. An empty label counts as width 0.
         float textWidth = TextUtils.isEmpty(this.bottomLabel) ? 0.0F : this.textPaint.measureText(this.bottomLabel);
         canvas.drawText(this.bottomLabel, tickEndX - textWidth / 2.0F - 10.0F, DensityUtils.getTextBaseline(this.textPaint, lineY), this.textPaint);
         // The middle tick sits one rowSpacing above the lowest. The int cast truncates, so 106 -
         // 32.67 = 73.33 becomes 73.
         rowY = (int)((float)this.height - (float)this.contentOffset - this.rowSpacing);
         tickEndX = this.marginLeft - this.lineGap;
         tickStartX = this.marginLeft - this.strokeWidth;
         lineY = rowY;
         canvas.drawLine(tickStartX, lineY, tickEndX, lineY, this.linePaint);
         textWidth = TextUtils.isEmpty(this.middleLabel) ? 0.0F : this.textPaint.measureText(this.middleLabel);
         canvas.drawText(this.middleLabel, tickEndX - textWidth / 2.0F - 10.0F, DensityUtils.getTextBaseline(this.textPaint, lineY), this.textPaint);
         // The top tick sits two spacings above the lowest and carries topLabel.
         rowY = (int)((float)this.height - (float)this.contentOffset - this.rowSpacing * 2.0F);
         tickEndX = this.marginLeft - this.lineGap;
         tickStartX = this.marginLeft - this.strokeWidth;
         lineY = rowY;
         canvas.drawLine(tickStartX, lineY, tickEndX, lineY, this.linePaint);
         textWidth = TextUtils.isEmpty(this.topLabel) ? 0.0F : this.textPaint.measureText(this.topLabel);
         canvas.drawText(this.topLabel, tickEndX - textWidth / 2.0F - 10.0F, DensityUtils.getTextBaseline(this.textPaint, lineY), this.textPaint);
         this.buildRightTrianglePath();
         canvas.drawPath(this.rightTrianglePath, this.linePaint);
         this.buildTopTrianglePath();
         canvas.drawPath(this.topTrianglePath, this.linePaint);
      } catch (Exception ignored) {
      }

   }
}
