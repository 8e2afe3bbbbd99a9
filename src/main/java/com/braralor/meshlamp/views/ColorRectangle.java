/*
 * Draws a rounded tile filled with one colour, optionally overlaid with equal vertical stripes
 * from an int array, an outline and centred text, and turns raw touches into its own click and
 * long-click callbacks. The constructors set up the paints and read the XML attributes. onMeasure
 * fixes the rectangle that every draw step reuses, and onDraw layers fill, stripes, outline, press
 * mask and text in that order. The touch listener and a delayed Handler message share isTouchDown:
 * whichever clears it first, release or the one-second timeout, decides the outcome, so at most
 * one of click or long click fires per press.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braralor.meshlamp.R;

public class ColorRectangle extends View implements View.OnTouchListener {

	private float width, height;
	private RectF bgRoundRect = new RectF();
	private RectF singleColourRect = new RectF();
	/**
	 * Field initializers run after the View constructor has stored the context, so dp2px can read
	 * the display density here; at density 2.0 the default tile is 240 x 120 px.
	 */
	private final int DEFAULT_HEIGHT = dp2px(60);
	private final int DEFAULT_WIDTH = dp2px(120);
	private final int DEFAULT_COLOR = Color.GRAY;
	private final int DEFAULT_TEXT_SIZE = dp2px(10);
	private Paint paint,textPaint,maskPaint,strokePaint,singleColourPaint;
	private final int DEFAULT_TEXT_COLOR = Color.WHITE;
	private boolean isTouchDown,drawStroke;
	private ColorRectangle view;
	private int color = 0;
	private String text = "";
	private int index;
	private int[] colors;
	private int textColor,textSize;
	private OnClickListener listener;
	/**
	 * Bound to the looper of the constructing thread. Its only message (what 0) is the long-press
	 * timeout posted on ACTION_DOWN. It does not invalidate, so the press mask stays drawn until
	 * the release redraws.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 按下持续到延时结束时触发长按回调
			if (isTouchDown) {
				isTouchDown = false;
				if (longClickListener != null)
					longClickListener.onLongClick(view);
			}
		};
	};
	private OnLongClickListener longClickListener;

	public ColorRectangle(Context context) {
		super(context);
		view = this;
		preparePaint();
	}

	public ColorRectangle(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		view = this;
		preparePaint();
		prepareAttrs(context,attrs);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	private void preparePaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.parseColor("#88000000"));
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(dp2px(1));
		singleColourPaint=new Paint();
		singleColourPaint.setAntiAlias(true);
		// SRC_IN keeps stripe pixels only where the rounded fill already has alpha, so the stripes
		// take on its rounded corners.
		singleColourPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The software layer makes the SRC_IN stripes composite against the tile's own pixels.
		setLayerType(LAYER_TYPE_SOFTWARE,null);
		width = DEFAULT_WIDTH;
		height = DEFAULT_HEIGHT;
		textColor=Color.WHITE;
		textSize = DEFAULT_TEXT_SIZE;
		// The View constructor has already applied any XML background. A plain colour becomes the
		// tile fill and anything else falls back to gray. The background is then cleared so only
		// the rounded shape is drawn. The color field stays 0, so getColor reports only values set
		// later.
		Drawable backgroundDrawable = getBackground();
		int background;
		if (backgroundDrawable instanceof ColorDrawable) {
			background = ((ColorDrawable) backgroundDrawable).getColor();
		} else {
			background = DEFAULT_COLOR;
		}
		setBackground(null);
		paint.setColor(background);
		setOnTouchListener(this);
	}

	private void prepareAttrs(Context context,@Nullable AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorRectangle);

		try {
			textColor = ta.getColor(R.styleable.ColorRectangle_textColor, Color.WHITE);
			index=ta.getInteger(R.styleable.ColorRectangle_index,0);
			textSize = (int) ta.getDimension(R.styleable.ColorRectangle_textSize, DEFAULT_TEXT_SIZE);
			text=ta.getString(R.styleable.ColorRectangle_text);
			drawStroke=ta.getBoolean(R.styleable.ColorRectangle_drawStroke,false);
			if (text ==null)
				text="";
			// A resource id of 0 means the attribute is absent, which leaves colors null and skips
			// the stripe pass.
			int colorsId=ta.getResourceId(R.styleable.ColorRectangle_colors,0);
			if (colorsId!=0)
				colors=context.getResources().getIntArray(colorsId);
		} finally {
			// Recycled in finally, so the typed array is returned even if a lookup throws.
			ta.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Only EXACTLY specs change the size. With wrap_content the tile keeps its last size,
		// initially 120 x 60 dp, even when the parent's AT_MOST limit is smaller.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		}

		bgRoundRect.left = 0;
		bgRoundRect.top = 0;
		bgRoundRect.right = width;
		bgRoundRect.bottom = height;
		setMeasuredDimension((int) bgRoundRect.right, (int) bgRoundRect.bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRoundRect(canvas);
		if (colors!=null)
			drawColourRect(canvas);
		if (drawStroke)
			drawStroke(canvas);
		if (isTouchDown) {
			drawRoundMaskRect(canvas);
		}
		drawText(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouchDown = true;
			// The message is removed on release or cancel. If the finger stays down for 1000 ms,
			// the handler clears isTouchDown and fires the long click instead.
			handler.sendEmptyMessageDelayed(0, 1000);

			// Breaks to the shared invalidate below so the press mask appears at once.
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// The pending long press goes with the cancelled touch, so it cannot fire during a later one.
		case MotionEvent.ACTION_CANCEL:
			handler.removeMessages(0);
			isTouchDown = false;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (isTouchDown) { // 如果前面已经触发,就不再去触发
				handler.removeMessages(0);
				isTouchDown = false;
				invalidate();
				if (listener!=null){
					listener.onClick(v);
				}
			}
			isTouchDown = false;
			invalidate();
			return true;
		default:
			return true;
		}
		invalidate();
		return true;
	}

	private void drawText(Canvas canvas){
		textPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Centres the glyph box vertically with baseline = height/2 - (top + bottom)/2; height 60,
		// top -11 and bottom 3 give 30 + 4 = 34.
		int baseline = (int) (height / 2f - fontMetrics.top / 2 -fontMetrics.bottom/2);
		canvas.drawText(text,width/2f,baseline, textPaint);
	}

	private void drawStroke(Canvas canvas){
		canvas.drawRoundRect(bgRoundRect, 10, 10, strokePaint);
	}

	private void drawRoundRect(Canvas canvas){
		// A black colour is shown as a fixed rgb fill instead, and the paint keeps that fill until
		// setBackgroundColor or reset sets another.
		if (color == Color.BLACK)
			paint.setColor(Color.rgb(238,194,112));
		canvas.drawRoundRect(bgRoundRect, 10, 10, this.paint);
	}

	private void drawRoundMaskRect(Canvas canvas){
		canvas.drawRoundRect(bgRoundRect, 10, 10, this.maskPaint);
	}

	private void drawColourRect(Canvas canvas){
		// Equal stripes span the full width: 300 px with three colours gives 0-100, 100-200 and
		// 200-300. An empty array draws nothing.
		float singleWidth=width/colors.length;
		for (int i=0;i<colors.length;i++){
			singleColourPaint.setColor(colors[i]);
			singleColourRect.left=i*singleWidth;
			singleColourRect.right=(i+1)*singleWidth;
			singleColourRect.top=0;
			singleColourRect.bottom=height;
			canvas.drawRect(singleColourRect,this.singleColourPaint);
		}
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		invalidate();
	}

	public int getIndex() {
		return this.index;
	}

	/**
	 * Returns the tile to its empty state: colour 0, a fixed fill and a plus sign as text.
	 */
	public void reset() {
		this.color = 0;
		paint.setColor(Color.parseColor("#FF888888"));
		this.text = "+";
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}

	public int getColor() {
		return color;
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		this.listener=listener;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		this.longClickListener = l;
	}

	private int dp2px(int dp){
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 1 dp at density 1.5 gives 2 px.
		return (int)(dp * density + 0.5f);
	}
}
