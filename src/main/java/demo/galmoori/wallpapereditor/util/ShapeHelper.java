package demo.galmoori.wallpapereditor.util;

public class ShapeHelper {
	public static final int SHAPE_RECTANGLE = 0x1;
	public static final int SHAPE_ROUNDED_RECTANGLE = 0x2;
	public static final int SHAPE_CIRCLE = 0x3;

	public static final String SHAPE_TYPE_KEY = "SHAPE_TYPE_KEY";
	public static final int DEFAULT_SHAPE = SHAPE_CIRCLE;

	public static final int DEFAULT_STROKE_COLOR = 0x0;
	public static final int DEFAULT_STROKE_ALPHA = 100;
	public static final int DEFAULT_STROKE_WIDTH = 10;

	public static final float ROUND_FACTOR_CIRCLE = 0.5f;
	public static final float ROUND_FACTOR_ROUNDED = 0.2f;
	public static final float ROUND_FACTOR_RECTANGLE = 0.0F;

	/**
	 * Returns length times the shape's factor, so a length of 100 for a rounded rectangle gives
	 * 20 and for a circle 50. Unlisted shapes return 0.
	 */
	public static float getRoundFactor(float length, int shape) {
		float roundValue = 0;
		switch (shape) {
		case SHAPE_ROUNDED_RECTANGLE:
			roundValue = length * ROUND_FACTOR_ROUNDED;
			break;
		case SHAPE_CIRCLE:
			roundValue = length * ROUND_FACTOR_CIRCLE;
			break;
		case SHAPE_RECTANGLE:
			roundValue = length * ROUND_FACTOR_RECTANGLE;
			break;
		}
		return roundValue;
	}
}
