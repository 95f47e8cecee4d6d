/*
 * Draws a value bubble that slides along a smoothed curve of one weather metric as the list
 * scrolls. setData stores the items and the value range, and setItemWidth puts one point at the
 * centre of each item slot. setAnimationProgress moves the points between their value heights and
 * the chart bottom; each of these calls rebuilds the points, the cubic path and its PathMeasure
 * when items and width allow. At draw time, scrollDistance picks a distance along the path, and
 * the y found there is turned back into a value. The bubble shows that value formatted for the
 * display type, with a weather icon or a rotated wind arrow for two of the types.
 */
package com.prisario.weather.view.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.ListUtils;
import com.lb.library.DensityUtils;

import app.weather.icon.IconManager;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class TrendingConditionsText<T> extends View {
   private Bitmap iconBitmap;
   private final List<T> items;
   private final Drawable directionIcon;
   /**
    * Indicator height less 6 dp. onMeasure forces the view to exactly this height, and at
    * animationProgress 1 every point rests on this y.
    */
   private final int chartHeight;
   private final float textSize;
   private final Paint textPaint;
   private final Paint bubblePaint;
   private final Path linePath;
   private final Path bubblePath;
   private final List<PathPoint> points;
   private final RectF arcRect;
   private final Rect iconBounds;
   /**
    * Stays null until a path with at least two points has been built.
    */
   private PathMeasure pathMeasure;
   private float pathLength;
   private float itemWidth;
   private int displayType;
   private float scrollDistance;
   /**
    * Side of the square icon slot added to the bubble width. onDraw sets it for types 0 and 1.
    */
   private float extraWidth;
   private final int topPadding;
   private final int bottomPadding;
   private final float textOffset;
   private final float iconPadding;
   private final float cornerRadius;
   private final float arrowSize;
   private final float[] position;
   private final float[] tangent;
   /**
    * Fractional index of the item under the bubble. It starts at -1, so the first type-0 draw
    * always decodes an icon.
    */
   private float selectedIndex;
   private double maxValue;
   /**
    * Value units per pixel, used in onDraw to turn a y back into a value.
    */
   private double unitsPerPixel;
   /**
    * Pixels per value unit, used to turn values into y. It comes from a range clamped to at least
    * 1.
    */
   private double valueScale;
   private float animationProgress;

   public TrendingConditionsText(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      this.itemWidth = 0.0F;
      this.displayType = 0;
      this.extraWidth = 0.0F;
      this.selectedIndex = -1.0F;
      this.animationProgress = 0.0F;
      this.items = new ArrayList();
      this.points = new ArrayList();
      this.chartHeight = this.getResources().getDimensionPixelSize(R.dimen.trending_conditions_indicate_height) - DensityUtils.dp2px(context, 6.0F);
      this.directionIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.getContext(), R.drawable.vector_direction_fiftee_white);
      this.textPaint = new Paint();
      this.textPaint.setAntiAlias(true);
      this.textPaint.setColor(Color.WHITE);
      this.textSize = this.getResources().getDimension(R.dimen.font_size_micro);
      this.textPaint.setTextSize(this.textSize);
      this.bubblePaint = new Paint();
      this.bubblePaint.setAntiAlias(true);
      this.bubblePaint.setStyle(Paint.Style.FILL);
      this.linePath = new Path();
      this.bubblePath = new Path();
      this.arcRect = new RectF();
      this.iconBounds = new Rect();
      this.topPadding = DensityUtils.dp2px(context, 8.0F);
      this.bottomPadding = DensityUtils.dp2px(context, 8.0F);
      this.textOffset = DensityUtils.dp2px(context, 4.0F);
      this.iconPadding = DensityUtils.dp2px(context, 6.0F);
      this.cornerRadius = DensityUtils.dp2px(context, 4.0F);
      this.arrowSize = DensityUtils.dp2px(context, 4.0F);
      this.position = new float[2];
      this.tangent = new float[2];
   }

   /**
    * Builds a rounded rectangle from top down to bottom - arrowSize, with a downward pointer whose
    * tip is at (arrowCenterX, bottom). The outline starts at the tip and runs right along the
    * bottom edge, up the right side, across the top and down the left side. Each corner is a
    * quarter arc of radius cornerRadius.
    */
   private void drawBubble(float left, float top, float right, float bottom, float arrowCenterX) {
      this.bubblePath.reset();
      this.bubblePath.moveTo(arrowCenterX, bottom);
      float arrowTopY = bottom - this.arrowSize;
      this.bubblePath.lineTo(this.arrowSize / 2.0F + arrowCenterX, arrowTopY);
      float endX = right - this.cornerRadius;
      this.bubblePath.lineTo(endX, arrowTopY);
      float cornerRight = right - this.cornerRadius * 2.0F;
      float cornerBottom = arrowTopY - this.cornerRadius * 2.0F;
      this.arcRect.set(cornerRight, cornerBottom, right, arrowTopY);
      this.bubblePath.arcTo(this.arcRect, 90.0F, -90.0F);
      cornerBottom = this.cornerRadius + top;
      this.bubblePath.lineTo(right, cornerBottom);
      cornerRight = right - this.cornerRadius * 2.0F;
      cornerBottom = top + this.cornerRadius * 2.0F;
      this.arcRect.set(cornerRight, top, right, cornerBottom);
      this.bubblePath.arcTo(this.arcRect, 0.0F, -90.0F);
      float startX = left + this.cornerRadius;
      this.bubblePath.lineTo(startX, top);
      float cornerLeft = left + this.cornerRadius * 2.0F;
      cornerBottom = top + this.cornerRadius * 2.0F;
      this.arcRect.set(left, top, cornerLeft, cornerBottom);
      this.bubblePath.arcTo(this.arcRect, -90.0F, -90.0F);
      float leftEdge = arrowTopY - this.cornerRadius;
      this.bubblePath.lineTo(left, leftEdge);
      cornerLeft = left + this.cornerRadius * 2.0F;
      cornerBottom = arrowTopY - this.cornerRadius * 2.0F;
      this.arcRect.set(left, cornerBottom, cornerLeft, arrowTopY);
      this.bubblePath.arcTo(this.arcRect, -180.0F, -90.0F);
      float arrowStartX = arrowCenterX - this.arrowSize / 2.0F;
      this.bubblePath.lineTo(arrowStartX, arrowTopY);
      this.bubblePath.lineTo(arrowCenterX, bottom);
      this.bubblePath.close();
   }

   // Smooth curve through the points; the control points lie on the line through each point
   // parallel to the chord between its neighbours.
   private void buildPath(List<PathPoint> pathPointList) {
      // Needs at least two points; otherwise the previous path and PathMeasure are kept. Point 0
      // is the mirrored point, so with one item the list holds two points and the curve is a
      // single segment from -x to x.
      if (pathPointList != null && ListUtils.getSize(pathPointList) >= 2) {
         this.linePath.reset();
         this.linePath.moveTo((float)pathPointList.get(0).xPos, (float)pathPointList.get(0).yPos);
         double controlX = 0.0D;
         double controlY = 0.0D;

         for(int i = 0; i < ListUtils.getSize(pathPointList); ++i) {
            PathPoint pathPointA = pathPointList.get(i);
            if (i == 0) {
               // The first outgoing control point is halfway to the next point, level with the
               // first.
               controlX = (int)(pathPointA.xPos + (pathPointList.get(1).xPos - pathPointA.xPos) * 0.5D);
               controlY = pathPointA.yPos;
            } else if (i == ListUtils.getSize(pathPointList) - 1) {
               // The last incoming control point is halfway back toward the previous point, at the
               // last point's height, so the curve ends flat.
               double inControlX = pathPointA.xPos - (pathPointA.xPos - pathPointList.get(i - 1).xPos) * 0.5D;
               this.linePath.cubicTo((float)controlX, (float)controlY, (float)inControlX, (float)pathPointA.yPos, (float)pathPointA.xPos, (float)pathPointA.yPos);
            } else {
               PathPoint next = pathPointList.get(i + 1);
               PathPoint previous = pathPointList.get(i - 1);
               // Example: neighbours (50,40) and (250,80) around the point (150,70) give slope 0.2
               // and intercept 40. The incoming control point is then (100,60) and the outgoing
               // one (200,80).
               double slope = (next.yPos - previous.yPos) * 1.0D / (next.xPos - previous.xPos);
               double intercept = pathPointA.yPos - slope * pathPointA.xPos;
               double inControlX = pathPointA.xPos - (pathPointA.xPos - previous.xPos) * 0.5D;
               double inControlY = slope * inControlX + intercept;
               if (i == 1) {
                  // At i == 1 the path starts again at the first real item, so the segment from
                  // the mirrored point is never drawn and only shapes the tangent there.
                  this.linePath.moveTo((float)pathPointList.get(1).xPos, (float)pathPointList.get(1).yPos);
               } else {
                  this.linePath.cubicTo((float)controlX, (float)controlY, (float)inControlX, (float)inControlY, (float)pathPointA.xPos, (float)pathPointA.yPos);
               }

               controlX = pathPointA.xPos + (next.xPos - pathPointA.xPos) * 0.5D;
               controlY = slope * controlX + intercept;
            }
         }

         // onDraw uses this measure to map a scroll fraction to a position and tangent along the
         // curve.
         this.pathMeasure = new PathMeasure(this.linePath, false);
         this.pathLength = this.pathMeasure.getLength();
      }

   }

   private void buildPoints() {
      this.points.clear();
      if (ListUtils.getSize(this.items) > 0) {
         for(int i = 0; i < this.items.size(); ++i) {
            double x = this.itemWidth / 2.0F + this.itemWidth * i;
            // y grows downward from topPadding as the value falls below maxValue. Example:
            // itemWidth 100, topPadding 24, valueScale 2, maxValue 30 and value 20 give the point
            // (50,44).
            double y = this.topPadding + this.valueScale * (this.maxValue - TrendingConditionsView.getMetricValue(this.displayType, this.items.get(i)));
            if (i == 0) {
               // Mirrored point left of the first item, only used for the curve's slope there
               this.points.add(new PathPoint(-x, this.animationProgress * (this.chartHeight - y) + y));
            }

            // Progress blends y toward chartHeight. With chartHeight 200 and progress 0.5, y 44
            // becomes 44 + 0.5 × 156 = 122.
            this.points.add(new PathPoint(x, y + this.animationProgress * (this.chartHeight - y)));
         }
      }

   }

   private void setIconBounds(float top, float right) {
      // A square of side extraWidth in the bubble's top-right corner, inset by half of iconPadding
      // from the top and right edges.
      this.iconBounds.set((int)(right - this.iconPadding / 2.0F - this.extraWidth), (int)(this.iconPadding / 2.0F + top), (int)(right - this.iconPadding / 2.0F), (int)(top + this.iconPadding / 2.0F + this.extraWidth));
   }

   /**
    * Does not rebuild the points, so a new type reaches the curve only at the next setData,
    * setItemWidth or setAnimationProgress.
    */
   public void setType(int type, boolean isDaytime) {
      this.displayType = type;
      this.bubblePaint.setColor(isDaytime ? 1308622847 : 872415231);
   }

   public void setAnimationProgress(float animationProgress) {
      // Rebuilds on every call. With no items the point list is empty and buildPath leaves the old
      // path in place.
      this.animationProgress = animationProgress;
      this.buildPoints();
      this.buildPath(this.points);
      this.invalidate();
   }

   public void setData(List<T> items, double maxValue, double minValue) {
      this.items.clear();
      if (ListUtils.getSize(items) > 0) {
         this.items.addAll(items);
      }

      this.maxValue = maxValue;
      // Example: chart 200 px with paddings of 24 leaves 152 px. A range of 10 to 30 then gives
      // valueScale 7.6 and unitsPerPixel about 0.1316.
      double drawableHeight = this.chartHeight - this.topPadding - this.bottomPadding;
      this.unitsPerPixel = (maxValue - minValue) / drawableHeight;
      double range = Math.max(1.0D, maxValue - minValue);
      this.valueScale = drawableHeight / range;
      // The rebuild waits until setItemWidth has supplied a width, since every x is a multiple of
      // itemWidth.
      if (this.itemWidth != 0.0F) {
         this.buildPoints();
         this.buildPath(this.points);
      }

      this.invalidate();
   }

   @Override
   @SuppressLint({"DrawAllocation"})
   protected void onDraw(Canvas canvas) {
      // Fraction of the scrollable width, capped at 1; that width is all items minus the five
      // visible ones. With itemWidth 100 and 24 items the range is 1900, so scroll 950 puts the
      // bubble halfway along the curve. Nothing is drawn until a path has been built.
      if (this.pathMeasure == null) {
         return;
      }
      float fraction = Math.min(1.0F, this.scrollDistance / ((float)((int)this.itemWidth * ListUtils.getSize(this.items)) - this.itemWidth * 5.0F));
      this.pathMeasure.getPosTan(this.pathLength * fraction, this.position, this.tangent);
      // Undoes the y mapping and rounds to one decimal. Example: y 44 with topPadding 24, maxValue
      // 30 and unitsPerPixel 0.5 gives 20.0.
      float value = Math.round((this.maxValue - (this.position[1] - this.topPadding) * this.unitsPerPixel) * 10.0D) / 10.0F;
      String text = "";
      // Type 0 shows degrees, 1 a bare number, 2 and 7 a percent, 3 and 4 the WeatherUnits units,
      // 5 and 6 a UV category and level, and 8 hPa. Every type except 0 clamps negative values to
      // 0.
      switch(this.displayType) {
      case 0:
         text = value + "\u00b0";
         this.extraWidth = this.textSize + this.iconPadding;
         break;
      case 1:
         this.extraWidth = 0.0F;
         this.extraWidth = this.textSize + this.iconPadding;
         text = String.valueOf(Math.max(0.0F, value));
         break;
      case 2:
      case 7:
         text = Math.max(0.0F, value) + "%";
         break;
      case 3:
         text = Math.max(0.0F, value) + WeatherUnits.getInstance().getPrecipitationUnit();
         break;
      case 4:
         text = Math.max(0.0F, value) + WeatherUnits.getInstance().getVisibilityUnit();
         break;
      case 5:
      case 6:
         // The item under the bubble is (x - itemWidth/2) / itemWidth, clamped to 0..last.
         // Example: x 275 with width 100 gives 2.25, so item 2 supplies the UV category.
         this.selectedIndex = Math.min((float)(ListUtils.getSize(this.items) - 1), Math.max(0.0F, this.position[0] - (float)((int)this.itemWidth) / 2.0F) / this.itemWidth);
         Object object = this.items.get((int)this.selectedIndex);
         if (object instanceof OneHoursWeather) {
            text = ((OneHoursWeather)object).getUVIndexCategory() + " Lv " + (int)Math.max(0.0F, value);
         }

         if (object instanceof OneDayWeather) {
            text = ((OneDayWeather)object).getUVIndexCategory() + " Lv " + (int)Math.max(0.0F, value);
         }
         break;
      case 8:
         text = Math.max(0.0F, value) + "hPa";
      }

      float textWidth = this.textPaint.measureText(text);
      // The bubble is centred on the curve point and wraps the text with iconPadding on each side
      // plus extraWidth for the icon. Its body is textSize plus two paddings tall, and its bottom
      // sits textOffset above the point.
      float bubbleLeft = this.position[0] - textWidth / 2.0F - this.iconPadding - this.extraWidth / 2.0F;
      float bubbleTop = this.position[1] - this.textOffset - this.arrowSize - this.textSize - this.iconPadding * 2.0F;
      float bubbleRight = this.position[0] + textWidth / 2.0F + this.iconPadding + this.extraWidth / 2.0F;
      float bubbleBottom = this.position[1] - this.textOffset;
      // Taken before the clamping below, so the pointer stays at the curve x even when the bubble
      // body is shifted.
      float arrowX = (bubbleLeft + bubbleRight) / 2.0F;
      // Keep the bubble inside the five visible items
      if (bubbleLeft - this.scrollDistance <= 10.0F) {
         float minLeft = this.scrollDistance + 10.0F;
         bubbleRight += minLeft - bubbleLeft;
         bubbleLeft = minLeft;
      }

      // This check runs after the left clamp, so when the bubble is wider than the window it ends
      // up aligned to the right limit.
      if (bubbleRight - this.scrollDistance >= this.itemWidth * 5.0F - 10.0F) {
         float maxRight = this.scrollDistance + this.itemWidth * 5.0F - 10.0F;
         bubbleLeft += maxRight - bubbleRight;
         bubbleRight = maxRight;
      }

      this.drawBubble(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom, arrowX);
      canvas.drawPath(this.bubblePath, this.bubblePaint);
      // Text starts one iconPadding in from the left edge and is placed around the centre of the
      // bubble body, excluding the pointer.
      canvas.drawText(text, bubbleLeft + this.iconPadding, DensityUtils.getTextBaseline(this.textPaint, (bubbleBottom + bubbleTop - this.arrowSize) / 2.0F), this.textPaint);
      if (this.displayType != 0) {
         if (this.displayType == 1) {
            this.setIconBounds(bubbleTop, bubbleRight);
            int iconInset = DensityUtils.dp2px(this.getContext(), 2.0F);
            this.directionIcon.setBounds(this.iconBounds.left + iconInset, this.iconBounds.top + iconInset, this.iconBounds.right - iconInset, this.iconBounds.bottom - iconInset);
            canvas.save();
            this.selectedIndex = Math.min((float)(ListUtils.getSize(this.items) - 1), Math.max(0.0F, this.position[0] - (float)((int)this.itemWidth) / 2.0F) / this.itemWidth);
            int index = (int)this.selectedIndex;
            Object object1 = this.items.get(index);
            // The next item, or the same item at the end of the list, which keeps the rotation
            // fixed there.
            Object object2 = this.items.get(Math.min(ListUtils.getSize(this.items) - 1, index + 1));
            if (object1 instanceof OneHoursWeather && object2 instanceof OneHoursWeather) {
               float fromDirection = (float)((OneHoursWeather)object1).getWindDirection();
               float toDirection = (float)((OneHoursWeather)object2).getWindDirection();
               float centerX = (this.iconBounds.left + this.iconBounds.right) / 2.0F;
               float centerY = (this.iconBounds.top + this.iconBounds.bottom) / 2.0F;
               // Interpolate the wind direction between the two neighbouring items
               float rotation = fromDirection + (this.selectedIndex - index) * (toDirection - fromDirection);
               // Example: index 2.25 between directions 90 and 130 rotates by 100 degrees. The
               // rotation turns about the icon centre, and save/restore keep it from affecting
               // later drawing.
               canvas.rotate(rotation, centerX, centerY);
            }

            this.directionIcon.draw(canvas);
            canvas.restore();
         }
      } else {
         float index = Math.min((float)(ListUtils.getSize(this.items) - 1), Math.max(0.0F, this.position[0] - (float)((int)this.itemWidth) / 2.0F) / this.itemWidth);
         // Only decode the weather icon again when the selected position changed
         if (this.selectedIndex != index) {
            this.selectedIndex = index;
            Object object = this.items.get((int)index);
            if (object instanceof OneHoursWeather) {
               int iconResource = IconManager.getInstance().getWidgetIconResource(((OneHoursWeather)object).getWeatherIcon());
               // Only OneHoursWeather items decode a new icon; for other items the previous bitmap
               // stays.
               this.iconBitmap = BitmapFactory.decodeResource(this.getResources(), iconResource, null);
            }
         }

         if (this.iconBitmap != null && !this.iconBitmap.isRecycled()) {
            this.setIconBounds(bubbleTop, bubbleRight);
            // The bitmap is scaled into the icon square.
            canvas.drawBitmap(this.iconBitmap, null, this.iconBounds, this.textPaint);
         }
      }

   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Height is always exactly chartHeight, whatever the parent asks; the width is measured as
      // usual.
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.chartHeight, MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   public void setItemWidth(float itemWidth) {
      // The items set by setData get their points here once a width is known.
      this.itemWidth = itemWidth;
      if (ListUtils.getSize(this.items) > 0) {
         this.buildPoints();
         this.buildPath(this.points);
      }

      this.invalidate();
   }

   public void setScrollDistance(float scrollDistance) {
      // Only redraws. The path does not change, and onDraw maps the new distance to a point on it.
      this.scrollDistance = scrollDistance;
      this.invalidate();
   }

   /**
    * Coordinates are kept as doubles so the control-point maths runs at full precision until the
    * values are cast to float for Path.
    */
   private static class PathPoint {
      public double xPos;
      public double yPos;

      public PathPoint(double xPos, double yPos) {
         this.xPos = xPos;
         this.yPos = yPos;
      }
   }
}
