/*
 * Shows a list of people, each with a photo and name, in a RecyclerView and passes clicks to
 * itemDetails. ListAdapter diffs submitted lists with DiffItemCallback, and each PersonViewHolder
 * binds one PersonDataModel. It loads the photo from its URL or falls back to a placeholder,
 * cancels the load when the view is recycled and, on TV devices, animates focus changes.
 */
package com.torteria.tvbox.core.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.vod.CoreVodItemDetails;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.PersonDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

public class PersonAdapter extends
  androidx.recyclerview.widget.ListAdapter<PersonDataModel,PersonAdapter.PersonViewHolder
  >{

  public CoreVodItemDetails itemDetails;
  /**
   * Read when each holder is built, so a change only affects holders created afterwards.
   */
  public int imageSize=-1; //used only if > 0
  public final boolean focusAnimationEnabled=true;
  public final int placeholderResId=R.drawable.png_actor_placeholder;

  /**
   * Applied only to the placeholder; loaded photos always use CENTER_CROP.
   */
  public ImageView.ScaleType imageScaleType=ImageView.ScaleType.CENTER_CROP;

  public PersonAdapter(){
    super(new DiffItemCallback<>());
  }

  @Override
  public final long getItemId(int position){
    return getItem(position).id;
  }

  @NonNull
  @Override
  public final PersonViewHolder onCreateViewHolder(final @NonNull ViewGroup parent,int viewType){
    View itemLayout=LayoutInflater.from(parent.getContext()).inflate(
      R.layout.adapter_item_person,
      parent,false);
    return new PersonViewHolder(itemLayout);
  }

  @Override
  public final void onViewRecycled(@NonNull PersonViewHolder holder){
    holder.onViewRecycled();
  }

  @Override
  public final void onBindViewHolder(@NonNull PersonViewHolder holder,int position){
    holder.bind(getItem(position));
  }

  @Override
  public final void onBindViewHolder(@NonNull PersonViewHolder holder,final int position,
                      @NonNull List<Object> payloads){
    // Payloads are cast to PersonDataModel, so only such objects may be passed as payloads. Each
    // one is bound in turn, so the last one wins.
    if(payloads.isEmpty())
      holder.bind(getItem(position));
    else
      for(PersonDataModel item:(List<PersonDataModel>)(List<?>)payloads)
        holder.bind(item);
  }

  public static interface OnPersonListener{
    void onPersonClick(PersonDataModel item);
  }

  public class PersonViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener,View.OnFocusChangeListener{

      public final ImageView image;
      public final TextView fullName;
      public PersonDataModel person;

      public PersonViewHolder(View view){
        super(view);
        image=view.findViewById(R.id.personImage);
        fullName=view.findViewById(R.id.personFullName);

        // Clipping to the outline lets the view's background shape crop the photo.
        if(image!=null){
          image.setClipToOutline(true);
          if(imageSize>0){
            ViewGroup.LayoutParams params=image.getLayoutParams();
            params.height=params.width=imageSize;
            image.setLayoutParams(params);
          }
        }

        view.setOnClickListener(this);
        view.setOnFocusChangeListener(this);
      }

      /**
       * Cancels any pending Picasso request for this image so a late result does not land on a
       * reused view.
       */
      protected void onViewRecycled(){
        Picasso.get().cancelRequest(image);
      }

      /**
       * A placeholder image also gets a transparent background and the adapter's scale type. Both
       * are set again on every bind, because holders are reused.
       */
      protected void bind(PersonDataModel person){
        this.person=person;
        if(!TextUtils.isEmpty(person.imageUrl)){
          image.setScaleType(ImageView.ScaleType.CENTER_CROP);
          UiUtils.loadImage(this.person.imageUrl,image);
        }
        else{
          image.setImageResource(placeholderResId);
          image.setBackgroundColor(Color.TRANSPARENT);
          image.setScaleType(imageScaleType);
        }
        String name=this.person.name;
        fullName.setText(name);
      }

      @Override
      public final void onClick(View view){
        // itemDetails must implement OnPersonListener, or this cast throws; when itemDetails is
        // null, clicks are ignored.
        if(itemDetails!=null)
          ((OnPersonListener)itemDetails).onPersonClick(person);
      }

      @Override
      public final void onFocusChange(View v,boolean hasFocus){
        // The running animation is cleared first so that quick focus moves do not stack
        // animations.
        if(CoreUtils.isTvDevice()&&focusAnimationEnabled){
          itemView.clearAnimation();
          Animation animation=
            hasFocus?
              UiUtils.getFocusInAnimation(CoreApplication.instance.appContext):
              UiUtils.getFocusOutAnimation(CoreApplication.instance.appContext);
          itemView.setAnimation(animation);
        }
      }
    }
}
