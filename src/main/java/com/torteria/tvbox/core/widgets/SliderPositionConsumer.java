/*
 * Passes each integer position it receives, as an RxJava Consumer, straight to the held
 * SliderController through updatePosition.
 */
package com.torteria.tvbox.core.widgets;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Forwards slider positions to the slider controller.
 */
public final class SliderPositionConsumer
      implements Consumer<Integer>
{
   public final SliderController controller;

   public SliderPositionConsumer(SliderController controller)
   {
      this.controller = controller;
   }

   @Override
   public final void accept(Integer integer)
   {
      // Unboxing throws NullPointerException if a null position arrives.
      int drawPosition = integer;
      this.controller.updatePosition(drawPosition);
   }
}
