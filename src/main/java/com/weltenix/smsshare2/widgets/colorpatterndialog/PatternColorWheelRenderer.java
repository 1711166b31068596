/*
 * Draws a color wheel as rings of small circles on the target canvas and records each circle's
 * centre and HSV color in colorCircleList. Each circle is painted twice at the same spot: first
 * with a shader from PaintBuilder.createAlphaPatternShader, then with the HSV color at the current
 * alpha, so a translucent color shows the pattern beneath it.
 */
package com.weltenix.smsshare2.widgets.colorpatterndialog;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;
import com.flask.colorpicker.renderer.AbsColorWheelRenderer;
import com.flask.colorpicker.renderer.ColorWheelRenderOption;

public class PatternColorWheelRenderer extends AbsColorWheelRenderer {


  private Paint fillPaint;
  private Paint patternPaint;
  private float[] hsv;
  /**
   * Scales how much circle size changes from inner to outer rings in draw.
   */
  private float spacingFactor = 1.2f;


  public PatternColorWheelRenderer() {
    fillPaint = PaintBuilder.newPaint().build();
    patternPaint = PaintBuilder.newPaint().build();
    hsv = new float[3];
  }

  @Override
  public void initWith(ColorWheelRenderOption colorWheelRenderOption) {
    super.initWith(colorWheelRenderOption);
    // The pattern shader is sized from the circle size, so it is rebuilt on every initWith.
    patternPaint.setShader(
        PaintBuilder.createAlphaPatternShader((int) colorWheelRenderOption.cSize));
  }

  @Override
  public void draw() {
    int colorCircleTotal = colorCircleList.size();
    int validCCIndex = 0;

    float centerX = colorWheelRenderOption.targetCanvas.getWidth() / 2f;

    int density = colorWheelRenderOption.density;

    float strokeWidth = colorWheelRenderOption.strokeWidth;
    float maxRadius = colorWheelRenderOption.maxRadius;
    float cSize = colorWheelRenderOption.cSize;


    for (int colorLayer = 0; colorLayer < density; colorLayer++) {
      // Ring radius grows linearly to maxRadius; for example, with density 10, ring 1 has radius
      // maxRadius/9. For that ring the spacing is ((1 - 5) / 10) * 1.2 * cSize = -0.48 cSize,
      // giving circles of 0.52 cSize. Ring 9 gets +0.48 cSize, giving 1.48 cSize.
      float r = maxRadius * colorLayer / (density - 1);

      float normalCSize = cSize;
      float spacingCSize;

      if (colorLayer == 0) {
        spacingCSize = 0;
      }
      else {
        spacingCSize = ((colorLayer - density / 2f) / density) * (cSize * spacingFactor);
      }

      float circleSize = normalCSize + spacingCSize;
      float circleStrokeWidth = strokeWidth;
      // Keeps every circle at least 1.5 pixels wider than the stroke, so rad below stays above
      // 1.5.
      if (circleSize < 1.5f + circleStrokeWidth) {
        circleSize = 1.5f + circleStrokeWidth;
      }

      int colorRaysForCurrentLayer = calcTotalCount(r, circleSize);
      // Caps a ring at density * 2 circles, for example 20 when density is 10.
      if (colorRaysForCurrentLayer >= density * 2) colorRaysForCurrentLayer = density * 2;

      // (colorLayer + 1) % 2 is 1 on even rings, which turns those rings by half a step against
      // the odd ones.
      for (int colorRay = 0; colorRay < colorRaysForCurrentLayer; colorRay++) {
        // This will calculate the initial offset (the first startPos) plus the offset that's
        // growing comparing to the number of colors in a layer.
        double startPosRad = 0f +
            (2f * colorRay * Math.PI / colorRaysForCurrentLayer) +
            ((Math.PI / colorRaysForCurrentLayer) * ((colorLayer + 1) % 2));
        float cx = (float) (r * Math.cos(startPosRad));
        float cy = (float) (r * Math.sin(startPosRad));

        // The angle in degrees becomes the hue, and distance from the centre gives saturation,
        // from 0 at the centre to 1 at the rim.
        double degree = startPosRad * 180d / Math.PI;
        float multi = r / maxRadius;
        hsv[0] = (float) degree;
        hsv[1] = multi;
        hsv[2] = colorWheelRenderOption.lightness;

        fillPaint.setColor(Color.HSVToColor(hsv));
        fillPaint.setAlpha(getAlphaValueAsInt());
        
        float rad = circleSize - strokeWidth;

        // Draw the pattern
        colorWheelRenderOption.targetCanvas.drawCircle(
                centerX + cx,
                centerX + cy,
                rad,
                patternPaint);

        // The y coordinate is also offset by centerX, so the wheel is centred on a square whose
        // side is the canvas width.
        colorWheelRenderOption.targetCanvas.drawCircle(
            centerX + cx,
            centerX + cy,
            rad,
            fillPaint);

        // Existing ColorCircle objects are reused in order, and new ones are appended only once
        // the list runs out.
        if (validCCIndex >= colorCircleTotal) {
          colorCircleList.add(new ColorCircle(centerX + cx, centerX + cy, hsv));
        }
        else {
          colorCircleList
              .get(validCCIndex)
              .set(centerX + cx, centerX + cy, hsv);
        }

        validCCIndex++;
      }
    }

  }
}
