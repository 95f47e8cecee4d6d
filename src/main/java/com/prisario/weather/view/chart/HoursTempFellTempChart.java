/*
 * Draws two smoothed lines over hourly data: feel temperature in the cool colour and actual
 * temperature in the hot colour, with a dot and a label for each hour. setData copies the list and
 * finds the lowest and highest rounded converted value across both series. It then turns each hour
 * into cached pixel points, and onDraw strokes the curves and places dots and labels from those
 * points. The view measures itself exactly itemWidth per hour wide and chartHeight tall.
 * setItemWidth must be called before setData, because points are only computed in setData and a
 * width change alone does not recompute them.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class HoursTempFellTempChart extends View {
	private final List<OneHoursWeather> data;
	private Point[] feelPoints;
	private Point[] tempPoints;
	private final Paint textPaint;
	private final Paint pointPaint;
	private final float textSize;
	private final float pointRadius;
	private final int hotColor;
	private final int coolColor;
	private final int topPadding;
	private final int bottomPadding;
	private final int chartHeight;
	private final Paint linePaint;
	/**
	 * These start at sentinels, and setData resets them before widening, so the scale covers only
	 * the values of the latest call.
	 */
	private long maxValue = -1000;
	private long minValue = 1000;
	private int itemWidth;

	public HoursTempFellTempChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HoursTempFellTempChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		data = new ArrayList<>();
		chartHeight = getResources().getDimensionPixelSize(R.dimen.hours_weather_title_chart_height);
		hotColor = getResources().getColor(R.color.chart_line_hot_color);
		coolColor = getResources().getColor(R.color.chart_line_cool_color);
		textPaint = new TextPaint();
		textPaint.setStrokeWidth(3);
		textPaint.setAntiAlias(true);
		textSize = getResources().getDimension(R.dimen.font_size_small);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.WHITE);
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.5f));
		linePaint.setAntiAlias(true);
		pointPaint = new Paint();
		pointPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
		pointPaint.setAntiAlias(true);
		// The dot radius is a fixed 10px and is not scaled by screen density.
		pointRadius = 5 * 2.0f;
		// topPadding leaves room for a label and a dot above the highest point, and bottomPadding
		// leaves the same plus a wider 24dp margin below the lowest point.
		topPadding = (int) (textSize + pointRadius) + DensityUtils.dp2px(context, 4);
		bottomPadding = (int) (textSize + pointRadius) + DensityUtils.dp2px(context, 24);
	}

	/**
	 * Builds one cubic Bézier segment between each pair of neighbouring points, so at least two
	 * points are needed.
	 */
	private void drawSmoothCurve(Canvas canvas, Point[] points) {
		if (points == null) {
			return;
		}
		if (points.length == 0 || points.length == 1) {
			return;
		}
		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		float prevControlX = 0;
		float prevControlY = 0;
		// Each interior point's two control points lie on a line through it that is parallel to
		// the chord between its neighbours, so the curve passes through without a kink, while the
		// end points get horizontal tangents. Controls sit 0.3 of the horizontal gap from the
		// point. For example, with neighbours at x 50 and 250 around a point at x 150, the
		// incoming control is at x 120 and the outgoing at x 180.
		for (int i = 0; i < points.length; i++) {
			Point point = points[i];
			if (i == 0) {
				prevControlX = (int) (point.x + 0.3f * (points[1].x - point.x));
				prevControlY = points[i].y;
			} else if (i == points.length - 1) {
				path.cubicTo(prevControlX, prevControlY, point.x - 0.3f * (point.x - points[i - 1].x), points[i].y, point.x, points[i].y);
			} else {
				float slope = (points[i + 1].y - points[i - 1].y) * 1.0f / (points[i + 1].x - points[i - 1].x);
				float intercept = point.y - slope * point.x;
				float inControlX = point.x - 0.3f * (point.x - points[i - 1].x);
				float inControlY = inControlX * slope + intercept;
				path.cubicTo(prevControlX, prevControlY, inControlX, inControlY, point.x,
						point.y);
				prevControlX = point.x + 0.3f * (points[i + 1].x - point.x);
				prevControlY = prevControlX * slope + intercept;
			}
		}
		canvas.drawPath(path, linePaint);
	}

	private Point[] computePoints(boolean isFeel) {
		if (ListUtils.getSize(data) == 0) {
			return new Point[]{};
		}
		float xOffset = 0;
		// Splits the usable height into max - min + 1 slots, or into ten slots when every value is
		// equal. For example, chartHeight 300 with paddings 50 and 100 leaves 150px, and a range
		// of 10 to 14 gives 5 slots of 30px.
		float pointSpace = maxValue == minValue ? (chartHeight - topPadding - bottomPadding) / 10.0f : (chartHeight - topPadding - bottomPadding) * 1.0f / (maxValue - minValue + 1);
		Point[] newPoints = new Point[ListUtils.getSize(data)];
		for (int i = 0; i < ListUtils.getSize(data); i++) {
			OneHoursWeather hour = data.get(i);
			long value = Math.round(WeatherUnits.getInstance().convertTemperature(isFeel ? hour.getFeelTemperature() : hour.getTemperature()));
			// Each value sits half a slot up inside its own slot. In that example 10 lands at 200
			// - 0.5×30 = 185 and 14 at 200 - 4.5×30 = 65. When all values are equal, every point
			// lands at 200 - 7.5, truncated to 192.
			float y = chartHeight - bottomPadding - (value - minValue + 0.5f) * pointSpace;
			// x is the centre of the hour's cell and moves one itemWidth to the right per hour.
			float x = itemWidth * 1.0f / 2 + xOffset;
			newPoints[i] = new Point((int) x, (int) y);
			xOffset += itemWidth;
		}
		return newPoints;
	}

	private void updatePoints() {
		feelPoints = computePoints(true);
		tempPoints = computePoints(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The feel curve is stroked first, so the actual-temperature curve is drawn over it where
		// the two cross.
		linePaint.setColor(coolColor);
		drawSmoothCurve(canvas, feelPoints);
		linePaint.setColor(hotColor);
		drawSmoothCurve(canvas, tempPoints);
		// Indexing feelPoints and tempPoints by data index relies on setData being the only place
		// that changes data, which keeps all three the same length; before setData the list is
		// empty and the loop does not run.
		for (int i = 0; i < ListUtils.getSize(data); i++) {
			OneHoursWeather hour = data.get(i);
			double feelTempRaw = hour.getFeelTemperature();
			double tempRaw = hour.getTemperature();
			boolean feelDirectionUp;
			// Compared on raw values. When feel is at least the actual temperature, the feel label
			// goes above its dot and the actual label below; otherwise both flip, so the two
			// labels always sit on opposite sides.
			feelDirectionUp = feelTempRaw >= tempRaw;
			// feel temps
			pointPaint.setColor(coolColor);
			String feelTempLabel = WeatherUnits.getInstance().formatTemperature(feelTempRaw, false);
			pointPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(feelPoints[i].x, feelPoints[i].y, pointRadius, pointPaint);
			float feelTextX = feelPoints[i].x - textPaint.measureText(feelTempLabel) / 2;
			float feelTextYOffset = pointRadius * 2 + textSize / 2;
			if (feelDirectionUp) {
				feelTextYOffset = -feelTextYOffset;
			}
			float feelBaseline = DensityUtils.getTextBaseline(textPaint, feelPoints[i].y + feelTextYOffset);
			canvas.drawText(feelTempLabel, feelTextX, feelBaseline, textPaint);
			// actual temps
			pointPaint.setColor(hotColor);
			final String tempLabel = WeatherUnits.getInstance().formatTemperature(tempRaw, false);
			// When both labels read the same, the actual-temperature dot is drawn as a ring, so
			// the filled feel dot drawn before it stays visible where they overlap.
			pointPaint.setStyle(feelTempLabel.equals(tempLabel) ? Paint.Style.STROKE : Paint.Style.FILL);
			canvas.drawCircle(tempPoints[i].x, tempPoints[i].y, pointRadius, pointPaint);
			float tempTextX = tempPoints[i].x - textPaint.measureText(tempLabel) / 2;
			float tempTextYOffset;
			tempTextYOffset = feelDirectionUp ? pointRadius * 2 + textSize / 2 : -(pointRadius * 2 + textSize / 2);
			float tempBaseline = DensityUtils.getTextBaseline(textPaint, tempPoints[i].y + tempTextYOffset);
			canvas.drawText(tempLabel, tempTextX, tempBaseline, textPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The given specs are ignored, and the size depends only on itemWidth, the number of hours
		// and chartHeight.
		super.onMeasure(MeasureSpec.makeMeasureSpec(itemWidth * ListUtils.getSize(data), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(chartHeight, MeasureSpec.EXACTLY));
	}

	public void setData(List<OneHoursWeather> hoursWeatherList) {
		data.clear();
		if (ListUtils.getSize(hoursWeatherList) > 0) {
			data.addAll(hoursWeatherList);
		}
		maxValue = -1000;
		minValue = 1000;
		for (int i = 0; i < ListUtils.getSize(data); i++) {
			OneHoursWeather weather = data.get(i);
			// Both series feed one shared scale, using the same rounded converted values that
			// computePoints places, so every point falls inside the band.
			long feelRound = Math.round(WeatherUnits.getInstance().convertTemperature(weather.getFeelTemperature()));
			long tempRound = Math.round(WeatherUnits.getInstance().convertTemperature(weather.getTemperature()));
			maxValue = Math.max(maxValue, Math.max(feelRound, tempRound));
			minValue = Math.min(minValue, Math.min(feelRound, tempRound));
		}
		updatePoints();
		invalidate();
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
}
