/*
 * Draws a 24-hour line chart. init fixes every size from a layout width, and each constructor
 * passes 1080. setData sorts values into hourly buckets and turns them into pixel heights. onDraw
 * paints rotated hour labels, a baseline with 25 ticks, and a dot for each nonzero hour; the dots
 * are joined by segments that drop to the baseline at gaps. onMeasure reports the size from init.
 */
package com.selvebex.pregnantassistant.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selvebex.pregnantassistant.data.TdInfo;
import com.selvebex.pregnantassistant.util.CommonUtil;

import java.util.ArrayList;

public class ChartView extends View {

	private float m_totleWidth;
	private float m_totleHeight;
	private float m_viewWidth;
	private float m_viewHeight;
	private float m_rectWidth;

	private float m_textWidth;
	private float m_textHeight;
	// 旋转45度后时间文字所占的高度
	private float m_real_textHeight;
	private Paint paint;
	/**
	 * There are twenty-five labels for twenty-four hourly slots because the labels sit on slot
	 * boundaries.
	 */
	private String[] time = new String[] { "00:00", "01:00", "02:00", "03:00",
			"04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00",
			"11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
			"18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00" };
	private Context context;

	/**
	 * Never reset, so a later setData call still scales against the largest value any earlier call
	 * saw.
	 */
	private int maxH = -1;//设置一个当前最高值

	private int textcolor;
	private int lineColor;
	private int[] data_total;
	private int textSize;
	private float margin_width;
	private float m_dividerWidth;
	
	
	private float margin_text_height;
	
	private int last = 0;

	public ChartView(Context context) {
		super(context);
		this.textcolor = 0xffffb0aa;
		this.lineColor = 0xffffb0aa;
		this.context = context;
		init(1080);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.textcolor = 0xffffb0aa;
		this.lineColor = 0xffffb0aa;
		this.context = context;
		init(1080);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.textcolor = 0xffffb0aa;
		this.lineColor = 0xffffb0aa;
		this.context = context;
		init(1080);
	}

	/**
	 * For width 1080 the tier gives margins 60, plot width 960, slot width 40, text size 24, plot
	 * height 180 and label gap 10. Smaller tiers start below 1080, 720 and 480.
	 */
	public void init(int layout_width) {
		m_totleWidth = layout_width;
		if(m_totleWidth>=1080){
			textSize = 24;
			margin_width = 60;
			m_viewHeight = 180;
			margin_text_height = 10;
		} else if(m_totleWidth<1080&&m_totleWidth>=720){
			textSize = 20;
			margin_width = 40;
			m_viewHeight = 180;
			margin_text_height = 8;
		} else if(m_totleWidth<720&&m_totleWidth>=480){
			textSize = 16;
			margin_width = 20;
			m_viewHeight = 140;
			margin_text_height = 6;
		} else {
			textSize = 12;
			margin_width = 10;
			m_viewHeight = 100;
			margin_text_height = 4;
		}
		
		m_viewWidth = m_totleWidth - margin_width * 2;

		m_dividerWidth = m_viewWidth / 24;
		m_textWidth = m_viewWidth * 3;
		m_textHeight = CommonUtil.getFontHeight(textSize);

		// A label rotated 45 degrees spans (font height + label width) × sin 45 vertically,
		// truncated to whole pixels.
		m_real_textHeight = Math.abs((int)(m_textHeight*Math.sin(Math.toRadians(45)) + CommonUtil.GetTextWidth(
				time[0], textSize)* Math.sin(Math.toRadians(45))));

		// This places the baseline at y = m_viewHeight, with the gap and rotated labels below it.
		m_totleHeight = m_viewHeight + margin_text_height + m_real_textHeight;
		data_total = new int[24];
	}

	public void setData(ArrayList<TdInfo> arrayList) {
		for(int n=0;n<data_total.length;n++){
			data_total[n] = 0;
		}
		if(arrayList != null){
			for(int i=0;i<arrayList.size();i++){
				if(maxH<arrayList.get(i).getValue()){
					maxH = arrayList.get(i).getValue();
				}
				try {
					// The hour comes from characters 11–12, as in yyyy-MM-dd HH:mm, and must be
					// 0–23. A later entry for the same hour overwrites an earlier one.
					int time = Integer.valueOf(arrayList.get(i).getTime().substring(11, 13));
					data_total[time] = arrayList.get(i).getValue();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			for(int n=0;n<data_total.length;n++){
				// Heights scale to the plot height less 10; with maxH 50, value 25 gives 25/50 ×
				// 170 = 85. A nonzero value that scales under 10, such as 1 of 100 (1.7), is
				// raised to 10. After this loop data_total holds pixel heights, not values.
				float barHeight = (float)data_total[n]/(float)maxH*(m_viewHeight-10);
				if(barHeight<10&&data_total[n]>0){
					barHeight = 10;
				}
				data_total[n] = (int)barHeight;
			}
		}
		// If the list is null, every bucket stays zero and only the axis is drawn.
		postInvalidate();
	}

	public void setTextColor(int textcolor) {
		this.textcolor = textcolor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void drawAxis(Canvas canvas) {
		// drawKLine reuses this Paint, so drawAxis must run first on each draw.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(textcolor);
		paint.setStrokeWidth(2);

		paint.setTextSize(textSize);
		float x = margin_width;

		for (int i = 0; i < time.length; i++) {
			drawTextRect(x, m_totleHeight - margin_text_height, canvas, time[i]);
			x += m_dividerWidth;
		}
		paint.setColor(lineColor);
		canvas.drawLine(0, m_totleHeight - margin_text_height - m_real_textHeight, m_totleWidth,
				m_totleHeight - margin_text_height - m_real_textHeight, paint);
		float xtemp = margin_width;
		for(int i=0;i<25;i++){
			canvas.drawLine(xtemp, m_totleHeight - margin_text_height - m_real_textHeight, xtemp,
					m_totleHeight - m_real_textHeight, paint);
			xtemp += m_dividerWidth;
		}
	}

	private void drawTextRect(float x, float y, Canvas canvas, String t) {

		paint.setTextSize(textSize);
		// save and restore confine the rotation to this label, which is offset by (-20, -20) in
		// the rotated frame.
		canvas.save();
		canvas.translate(x, y);

		canvas.rotate(-45);
		canvas.drawText(t, -20, -20, paint);

		canvas.restore();
	}

	public void drawKLine(Canvas canvas) {
		paint.setColor(lineColor);
		for(int i=0;i<data_total.length;i++){
			if(data_total[i] != 0){
				// A point sits mid-slot and its height above the baseline; hour 3 at width 1080
				// lands at x = 60 + 3×40 + 20 = 200.
				canvas.drawCircle(margin_width + m_dividerWidth
						* i + m_dividerWidth/2, m_totleHeight - margin_text_height
						- m_real_textHeight - data_total[i], 8, paint);
				// The left segment starts at the slot's left edge on the baseline for hour 0 or
				// after a zero hour; otherwise it joins the previous point.
				if(i==0){
					canvas.drawLine(margin_width + m_dividerWidth
							* i, m_totleHeight - margin_text_height
							- m_real_textHeight, margin_width + m_dividerWidth
							* i + m_dividerWidth/2, m_totleHeight - margin_text_height
							- m_real_textHeight - data_total[i], paint);
				} else {
					if(data_total[i-1]!=0){
						canvas.drawLine(margin_width + m_dividerWidth
								* i + m_dividerWidth/2, m_totleHeight - margin_text_height
								- m_real_textHeight - data_total[i], margin_width + m_dividerWidth
								* i - m_dividerWidth/2, m_totleHeight - margin_text_height
								- m_real_textHeight - data_total[i-1], paint);
					} else {
						canvas.drawLine(margin_width + m_dividerWidth
								* i + m_dividerWidth/2, m_totleHeight - margin_text_height
								- m_real_textHeight - data_total[i], margin_width + m_dividerWidth
								* i, m_totleHeight - margin_text_height
								- m_real_textHeight, paint);
					}
				}
				// The segment drops to the right edge only for hour 23 or before a zero hour, so
				// an isolated hour appears as a peak.
				if(i==data_total.length-1){
					canvas.drawLine(margin_width + m_dividerWidth
							* i + m_dividerWidth/2, m_totleHeight - margin_text_height
							- m_real_textHeight - data_total[i], margin_width + m_dividerWidth
							* (i+1), m_totleHeight - margin_text_height
							- m_real_textHeight, paint);
				} else {
					if(data_total[i+1]==0){
						canvas.drawLine(margin_width + m_dividerWidth
								* i + m_dividerWidth/2, m_totleHeight - margin_text_height
								- m_real_textHeight - data_total[i], margin_width + m_dividerWidth
								* (i+1), m_totleHeight - margin_text_height
								- m_real_textHeight, paint);
					}
				}
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT);
		drawAxis(canvas);
		 drawKLine(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightSpecSize = (int) measureHeight(heightMeasureSpec);
		int widthSpecSize = (int) measureWidth(widthMeasureSpec);
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	private float measureHeight(int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		float result = 0;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = m_totleHeight > specSize ? specSize : m_totleHeight;
		}
		// The height returned is always m_totleHeight whatever the spec mode, and measureWidth
		// likewise returns m_totleWidth.
		result = m_totleHeight;
		return result;
	}

	private float measureWidth(int widthMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		float result = 0;
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {

			result = specSize;
		}
		result = m_totleWidth;
		return result;
	}

}
