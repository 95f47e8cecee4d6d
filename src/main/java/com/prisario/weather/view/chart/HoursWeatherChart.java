/*
 * Draws one smoothed line of hourly temperatures, with a dot per hour and all labels on one row
 * along the top. The first hottest label gets the hot colour and the first coolest the cool
 * colour. configure supplies sizes and colours; then setData copies the list, finds the raw
 * extremes and the rounded converted range, computes points, and rebuilds the curve path. When the
 * mode check passed at construction, setData also rebuilds a dashed grid of a baseline with a drop
 * line under each point. onDraw only paints these cached paths and points, and points are mirrored
 * for right-to-left layouts.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class HoursWeatherChart extends View {
	private final List<OneHoursWeather> data;
	private final Path curvePath;
	private Point[] points;
	private Path gridPath;
	private Paint gridPaint;
	private final Paint linePaint;
	private final Paint textPaint;
	private final int hotColor;
	private final int coolColor;
	private int textColor;
	private float textSize;
	private final Context context;
	private double maxTemp;
	private int itemWidth;
	private int tempRange;
	private final float dotRadius;
	private double minTemp;
	private int chartBottom = 0;

	public HoursWeatherChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		hotColor = getResources().getColor(R.color.chart_line_hot_color);
		coolColor = getResources().getColor(R.color.chart_line_cool_color);
		data = new ArrayList<>();
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.5f));
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// dotRadius is four stroke widths, so 10dp, and drawLabels draws each dot at half of that.
		dotRadius = linePaint.getStrokeWidth() * 4;
		curvePath = new Path();
		// The mode is checked only once, here. Otherwise gridPath stays null, and both buildGrid
		// and onDraw skip the grid.
		if (ModeChecks.isModeOne()) {
			gridPath = new Path();
			gridPaint = new Paint();
			gridPaint.setStyle(Paint.Style.STROKE);
			gridPaint.setAntiAlias(true);
			gridPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
			gridPaint.setColor(Color.parseColor("#99FFFFFF"));
			gridPaint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
		}
	}

	private void drawLabels(Canvas canvas, Point[] points) {
		if (points == null || points.length < 1) {
			return;
		}
		boolean isHighDraw = true;
		boolean isLowDraw = true;
		// The dots reuse the line paint in FILL style, and onDraw switches it to STROKE afterwards
		// for the curve, so drawLabels must run first.
		linePaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < points.length; i++) {
			canvas.drawCircle(points[i].x, points[i].y, dotRadius / 2f, linePaint);
			double temperature = data.get(i).getTemperature();
			// Exact double comparison works because maxTemp and minTemp are taken from these same
			// values. When every hour has the same temperature, the first label is hot and the
			// second is cool, because the second still matches minTemp while isLowDraw is true.
			if (temperature == maxTemp && isHighDraw) {
				textPaint.setColor(hotColor);
				isHighDraw = false;
			} else if (temperature == minTemp && isLowDraw) {
				textPaint.setColor(coolColor);
				isLowDraw = false;
			} else {
				textPaint.setColor(textColor);
			}
			// All labels are centred on one row at y = textSize, whatever each point's height.
			canvas.drawText(WeatherUnits.getInstance().formatTemperature(temperature, false), points[i].x, DensityUtils.getTextBaseline(textPaint, textSize), textPaint);
		}
	}

	private long toRoundedTemp(double temperature) {
		return Math.round(WeatherUnits.getInstance().convertTemperature(temperature));
	}

	private void buildCurve(Point[] points) {
		curvePath.reset();
		if (points == null || points.length < 2) {
			return;
		}
		curvePath.moveTo(points[0].x, points[0].y);
		float prevControlX = 0;
		float prevControlY = 0;
		for (int i = 0; i < points.length; i++) {
			Point point = points[i];
			if (i == 0) {
				// This is the same tangent construction as elsewhere, but the controls sit at half
				// the horizontal gap. For example, neighbours at x 50 and 250 around x 150 give
				// controls at x 100 and 200.
				prevControlX = (int) (point.x + 0.5f * (points[1].x - point.x));
				prevControlY = points[i].y;
			} else if (i == points.length - 1) {
				curvePath.cubicTo(prevControlX, prevControlY, point.x - 0.5f * (point.x - points[i - 1].x), points[i].y, point.x, points[i].y);
			} else {
				float slope = (points[i + 1].y - points[i - 1].y) * 1.0f / (points[i + 1].x - points[i - 1].x);
				float intercept = point.y - slope * point.x;
				float inControlX = point.x - 0.5f * (point.x - points[i - 1].x);
				float inControlY = inControlX * slope + intercept;
				curvePath.cubicTo(prevControlX, prevControlY, inControlX, inControlY, point.x,
						point.y);
				prevControlX = point.x + 0.5f * (points[i + 1].x - point.x);
				prevControlY = prevControlX * slope + intercept;
			}
		}
	}

	private void buildGrid(Point[] points) {
		if (gridPath == null) {
			return;
		}
		gridPath.reset();
		if (points == null || points.length < 2) {
			return;
		}
		// The baseline sits 2px above chartBottom and spans from the first to the last cell
		// centre, which covers the points in both left-to-right and right-to-left order.
		gridPath.moveTo(itemWidth / 2.0f, chartBottom - 2);
		gridPath.lineTo(itemWidth / 2.0f + itemWidth * (points.length - 1), chartBottom - 2);
		for (int i = 0; i < points.length; i++) {
			gridPath.moveTo(points[i].x, chartBottom - 2);
			gridPath.lineTo(points[i].x, points[i].y);
		}
	}

	private Point[] getPoints() {
		Point[] points;
		if (ListUtils.getSize(data) > 0) {
			points = new Point[data.size()];
		} else {
			return null;
		}
		for (int i = 0; i < data.size(); i++) {
			int pointX;
			// In right-to-left layouts the first hour sits in the rightmost cell. With itemWidth
			// 100 and 5 hours, hour 0 lands at 450 and hour 4 at 50, the reverse of the
			// left-to-right case.
			if (WeatherUtils.isRtlLayout(context)) {
				pointX = itemWidth * data.size() - (itemWidth / 2 + itemWidth * i);
			} else {
				pointX = itemWidth * i + itemWidth / 2;
			}
			// The band between 2×textSize and chartBottom - textSize is split into
			// tempRange slots. For example, chartBottom 300 and textSize 30 leave 210px, which
			// with a range of 7 gives 30px per degree.
			float pixelsPerDegree = (chartBottom - textSize * 3) / tempRange;
			// Uses rounded converted values, so the step count matches tempRange, which is built
			// the same way.
			long degreesBelowMax = toRoundedTemp(maxTemp) - toRoundedTemp(data.get(i).getTemperature());
			// The hottest hour sits half a slot below 2×textSize, at 75 in that example. An
			// hour 6 degrees cooler sits at 60 + 6.5×30 = 255.
			final int pointY = (int) (textSize * 2 + (pixelsPerDegree * (degreesBelowMax + 0.5f)));
			points[i] = new Point(pointX, pointY);
		}
		return points;
	}

	/**
	 * This must run before setData, because point positions read textSize, chartBottom and
	 * itemWidth. textSize is also the y of the label row.
	 */
	public void configure(int textColor, int pointColor, float textSize, int chartBottom,
						  int itemWidth) {
		this.textSize = textSize;
		this.chartBottom = chartBottom;
		linePaint.setColor(pointColor);
		textPaint.setTextSize(textSize);
		this.textColor = textColor;
		textPaint.setColor(textColor);
		this.itemWidth = itemWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLabels(canvas, points);
		linePaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(curvePath, linePaint);
		if (gridPath != null && gridPaint != null) {
			canvas.drawPath(gridPath, gridPaint);
		}
	}

	public void setData(List<OneHoursWeather> hoursWeatherList) {
		data.clear();
		if (ListUtils.getSize(hoursWeatherList) > 0) {
			data.addAll(hoursWeatherList);
		}
		// The extremes are kept on raw temperatures for the colour test in drawLabels, while
		// tempRange uses rounded converted values for the vertical scale. For example, if the
		// extremes convert and round to 27 and 20, tempRange is 8 slots.
		double tempMaxRaw = -1000;
		double tempMinRaw = 1000;
		for (int i = 0; i < ListUtils.getSize(data); i++) {
			OneHoursWeather weather = data.get(i);
			tempMaxRaw = Math.max(tempMaxRaw, weather.getTemperature());
			tempMinRaw = Math.min(tempMinRaw, weather.getTemperature());
		}
		maxTemp = tempMaxRaw;
		minTemp = tempMinRaw;
		tempRange = (int) (toRoundedTemp(tempMaxRaw) - toRoundedTemp(tempMinRaw) + 1);
		// With an empty list, getPoints returns null, so the sentinel range is never used. The
		// curve and grid are reset to empty and drawLabels returns early, so nothing is drawn.
		points = getPoints();
		buildCurve(points);
		buildGrid(points);
		invalidate();
	}
}
