// Stand-in for SimpleColorWheelRenderer (com.flask.colorpicker.renderer, QuadFlask colorpicker, not served):
// rings of equal dots, hue by angle and saturation by distance from the centre.
package com.flask.colorpicker.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import com.flask.colorpicker.ColorCircle;
import com.flask.colorpicker.builder.PaintBuilder;

public class SimpleColorWheelRenderer extends AbsColorWheelRenderer {
    private final Paint fill = PaintBuilder.newPaint().build();
    private final float[] hsv = new float[3];

    @Override
    public void draw() {
        int reusable = colorCircleList.size();
        int count = 0;
        float half = colorWheelRenderOption.targetCanvas.getWidth() / 2f;
        int density = colorWheelRenderOption.density;
        float maxRadius = colorWheelRenderOption.maxRadius;
        float size = colorWheelRenderOption.cSize;
        for (int layer = 0; layer < density; layer++) {
            float radius = maxRadius * layer / (density - 1);
            int total = calcTotalCount(radius, size);
            for (int j = 0; j < total; j++) {
                double angle = Math.PI * 2 * j / total + (Math.PI / total) * ((layer + 1) % 2);
                float x = half + (float) (radius * Math.cos(angle));
                float y = half + (float) (radius * Math.sin(angle));
                hsv[0] = (float) (angle * 180 / Math.PI);
                hsv[1] = radius / maxRadius;
                hsv[2] = colorWheelRenderOption.lightness;
                fill.setColor(Color.HSVToColor(hsv));
                fill.setAlpha(getAlphaValueAsInt());
                colorWheelRenderOption.targetCanvas.drawCircle(x, y, size - colorWheelRenderOption.strokeWidth, fill);
                if (count >= reusable) colorCircleList.add(new ColorCircle(x, y, hsv));
                else colorCircleList.get(count).set(x, y, hsv);
                count++;
            }
        }
    }
}
