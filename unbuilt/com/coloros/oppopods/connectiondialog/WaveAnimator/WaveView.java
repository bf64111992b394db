/*
 * Draws ripple bitmaps centred in the view that scale and fade over time. Each WaveParticle
 * supplies its own scale, alpha and radius. onDraw draws every live particle through a
 * scale-then-translate matrix, releases and removes finished ones, and schedules another draw 10
 * ms later while any remain. start sets running and runs animationRunnable, which was built with
 * this view; stop and detaching clear running and release every particle. setSize, called by the
 * parent layout, fixes the centre and the width that new particles use as their maximum size.
 */
package com.coloros.oppopods.connectiondialog.WaveAnimator;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.oppopods.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class WaveView extends View {
    /**
     * start() runs this directly on the calling thread.
     */
    final Runnable animationRunnable = new WaveAnimationRunnable(this);
    private Paint paint;
    private List<WaveParticle> particles;
    boolean running;
    private int width;
    private int height;
    private int centerX;
    private int centerY;

   public void stop() {
      this.running = false;
      this.clearParticles();
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      this.running = false;
      this.clearParticles();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      Iterator<WaveParticle> iterator = this.particles.iterator();

      while(iterator.hasNext()) {
         WaveParticle particle = iterator.next();
         if (particle.isFinished()) {
            particle.release();
            // Removing through the iterator is required, because removing from the list inside
            // this loop would throw ConcurrentModificationException.
            iterator.remove();
         } else {
            // Particle alpha in 0..1 maps to paint alpha 0..255; for example, 0.5 gives 127.
            int alpha = (int)(particle.getAlpha() * 255.0F);
            float scale = particle.getScale();
            int radius = particle.getRadius();
            this.paint.setAlpha(alpha);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // The bitmap is scaled about its origin and then shifted by the radius from the
            // centre; a radius of 100 in a 400 px view places it at (100, 100).
            matrix.postTranslate((float) this.centerX - (float)radius, (float) this.centerY - (float)radius);
            canvas.drawBitmap(particle.getBitmap(), matrix, this.paint);
         }
      }

      // 仍有水波时继续重绘
      if (!this.particles.isEmpty()) {
         this.postInvalidateDelayed(10L);
      }

      super.onDraw(canvas);
   }

   public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
      this.centerX = width / 2;
      this.centerY = height / 2;
   }

   public void start() {
      // The running check keeps a second start call from running the runnable again.
      if (!this.running) {
         this.running = true;
         this.animationRunnable.run();
      }

   }

   public void addParticle() {
      WaveParticle particle = new WaveParticle(UUID.randomUUID().toString(),
              BitmapFactory.decodeResource(this.getResources(), R.drawable.wave));
      // Uses the width from setSize; before setSize is called it is 0.
      particle.setMaxSize(this.width);
      particle.start();
      this.particles.add(particle);
   }

   public WaveView(Context context) {
      this(context,  null);
   }

   public WaveView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.paint = new Paint(1);
      this.particles = new ArrayList();
      this.running = false;
   }

    /**
     * Calls release() on every particle, including unfinished ones, before emptying the list.
     */
    private void clearParticles() {
        if (particles != null && !particles.isEmpty()) {
            for (int i = 0; i < this.particles.size(); ++i) {
                this.particles.get(i).release();
            }

            this.particles.clear();
        }
    }
}
