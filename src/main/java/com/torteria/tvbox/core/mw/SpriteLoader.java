/*
 * Keeps the thumbnail sprite sheets for a content item and shows the frame for the playback
 * position in the player UI's sprite image. setPlaybackPosition checks whether the held list
 * covers the position and otherwise requests one through mw.service: a window around a 15-minute
 * slot for channels, or the whole list once for VOD. A request is deferred into
 * pendingStart/pendingEnd while another runs. SpriteListCallback passes the result to
 * applySpriteList, which sorts it, records its range and calls updateSprites. updateSprites loads
 * the sheet at the position into currentTarget, preloads the next sheet in the playback direction
 * into pendingTarget, and pushes cropped frames to each listener.
 */
package com.torteria.tvbox.core.mw;

import app.player.PlayerSpriteListener;
import app.util.BuilderUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.core.widgets.SpriteViewTarget;
import com.torteria.tvbox.models.SpriteDataModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import mv.medianet.app.android.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpriteLoader {
	public PuzzlewareMW mw;
	/**
	 * PlayerSpriteListener objects whose fragment's uiInfoController receives the frames.
	 */
	public ArrayList listeners;
	public Call spriteCall;
	public long contentId;
	/**
	 * Millisecond span covered by the held list; set provisionally when requesting and overwritten
	 * from the actual list once it arrives.
	 */
	public long rangeStart;
	public long rangeEnd;
	public ArrayList sprites;
	public boolean forward;
	public long position;
	public boolean isChannel;
	public SpriteViewTarget pendingTarget;
	public SpriteViewTarget currentTarget;
	public Context context;
	/**
	 * Window to request once the running request's list has arrived; 0 means none.
	 */
	public long pendingStart;
	public long pendingEnd;
	
	public interface LoadListener {
	}
	
	public class SpriteListCallback implements Callback<RemoteAPI.PuzzlewareSpriteListData> {

		@Override
		public final void onResponse(Call call, Response response) {
			SpriteLoader loader = SpriteLoader.this;
			loader.spriteCall = null;
			RemoteAPI.PuzzlewareSpriteListData spriteListData = (RemoteAPI.PuzzlewareSpriteListData) response.body();
			if (MwUtils.isSuccessCode(response.raw().code()) && spriteListData != null) {
				// A body without valid data is treated like a failed request and clears the list.
				if (!spriteListData.haveValidData()) {
					SpriteLoader.applySpriteList(loader, null);
					return;
				}
				ArrayList sprites = new ArrayList<>();
				for (RemoteAPI.PuzzlewareSprite sprite : spriteListData.sprites) {
					sprites.add(spriteListData.toModel(sprite));
				}
				SpriteLoader.applySpriteList(loader, sprites);
				return;
			}
			Log.w("TVBoxCore", "No sprite list!");
			SpriteLoader.applySpriteList(loader, null);
		}

		@Override
		public final void onFailure(Call call, Throwable throwable) {
			SpriteLoader loader = SpriteLoader.this;
			if (loader.spriteCall == call) {
				loader.spriteCall = null;
			}
			// A cancel comes from a newer request or a reset, so it neither logs nor clears the
			// list.
			if (!call.isCanceled()) {
				BuilderUtils.logThrowable(throwable, new StringBuilder("No sprite list! ("), ")", "TVBoxCore");
				SpriteLoader.applySpriteList(loader, null);
			}
		}
	}
	
	public static void applySpriteList(SpriteLoader spriteLoader, ArrayList sprites) {
		spriteLoader.sprites = sprites;
		if (sprites == null) {
			Log.w("TVBoxCore", "Sprite list request failed!");
		} else {
			// Nulls sort first, all others by ascending startOffset.
			Collections.sort(sprites, new Comparator<SpriteDataModel>() {
				@Override
				public int compare(SpriteDataModel o1, SpriteDataModel o2) {
					if (o1 != null) {
						if (o2 == null) {
							return 1;
						}
						return Long.compare(o1.startOffset, o2.startOffset);
					}
					return o2 == null ? 0 : -1;
				}
			});
			if (sprites.size() > 0) {
				spriteLoader.rangeStart = ((SpriteDataModel)sprites.get(0)).startOffset;
				SpriteDataModel model = (SpriteDataModel) BuilderUtils.getFromEnd(1, sprites);
				// The last sheet spans columns*rows*frames units past its start, e.g. startOffset
				// 60000, 5x5 tiles and 1000 frames give 60000+25000-1 = 84999.
				spriteLoader.rangeEnd = model.startOffset + (model.columns * model.rows * model.frames) - 1;
			}
			spriteLoader.sprites = sprites;
			spriteLoader.updateSprites();
			// A deferred window is requested only after a successful list; requestSprites runs
			// before the fields are zeroed because it reads them.
			if (spriteLoader.pendingStart > 0 && spriteLoader.pendingEnd > 0) {
				spriteLoader.requestSprites(spriteLoader.contentId, spriteLoader.pendingStart, spriteLoader.pendingEnd);
				spriteLoader.pendingStart = 0;
				spriteLoader.pendingEnd = 0;
			}
		}
	}

	public final void clearCurrentTarget() {
		if (this.currentTarget != null) {
			this.currentTarget.loadListener = null;
			Picasso.get().cancelRequest(this.currentTarget);
			this.currentTarget = null;
		}
	}

	public final void requestSprites(long id, long start, long end) {
		if (this.spriteCall != null) {
			this.spriteCall.cancel();
			this.spriteCall = null;
		}
		if (this.isChannel) {
			// Channel times go to the service in seconds cast to int; the VOD call ignores the
			// range.
			this.spriteCall = this.mw.service.channelSprites((int) id, (int) (start/1000), (int) (end/1000));
		} else {
			this.spriteCall = this.mw.service.vodSprites(id);
		}
		if (this.spriteCall != null) {
			this.spriteCall.enqueue(new SpriteListCallback());
		}
	}

	public final SpriteDataModel findSpriteAt(long time) {
		if (this.sprites == null) {
			return null;
		}
		int size = this.sprites.size();
		long end = 0;
		SpriteDataModel model = null;
		int i = 0;
		while (i < size) {
			model = (SpriteDataModel) this.sprites.get(i);
			i++;
			// A sprite ends where the next one starts, the last one at its own end
			if (i < size) {
				end = ((SpriteDataModel) this.sprites.get(i)).startOffset;
			} else {
				end = model.endOffset;
			}
			if (time >= model.startOffset && time < end) {
				break;
			}
			model = null;
		}
		if (model != null) {
			// Returns a copy whose endOffset is the computed end, e.g. sheets starting at 0 and
			// 10000 with time 5000 yield the first sheet with endOffset 10000.
			SpriteDataModel copy = new SpriteDataModel(model.startOffset, model.url, model.columns, model.rows, model.frames, model.tileWidth, model.tileHeight);
			copy.endOffset = model.endOffset;
			if (end > 0) {
				copy.endOffset = end;
			}
			return copy;
		}
		return null;
	}

	public final void updateSprites() {
		Context context;
		long currentTimeMillis = System.currentTimeMillis();
		// Live channels cannot show frames past the current time, so the position is clamped to
		// now.
		long time = this.isChannel ? Math.min(this.position, currentTimeMillis) : this.position;
		SpriteDataModel sprite = findSpriteAt(time);
		if (sprite == null || (context = this.context) == null) {
			return;
		}
		long nextTime;
		// Forward playback looks at the first moment after this sheet, backward at the last moment
		// before it.
		if (this.forward) {
			nextTime = sprite.endOffset;
		} else {
			nextTime = sprite.startOffset - 1;
		}
		if (this.isChannel) {
			nextTime = Math.min(nextTime, currentTimeMillis);
		}
		SpriteDataModel nextSprite = findSpriteAt(nextTime);
		if (nextSprite == sprite) {
			nextSprite = null;
		}
		String nextUrl = nextSprite != null ? nextSprite.url : null;
		SpriteViewTarget current = this.currentTarget;
		String url = sprite.url;
		boolean currentStale = current == null || !current.matchesFrame(time, url, this.isChannel);
		boolean loadCurrent = false;
		boolean loadPending = true;

		if (this.pendingTarget != null) {
			if (currentStale && this.pendingTarget.matchesFrame(time, url, this.isChannel)) {
				// The preloaded sprite covers the position now, so it becomes the current one
				clearCurrentTarget();
				this.currentTarget = this.pendingTarget;
				this.currentTarget.loadListener = new SpriteLoadListener(this);
				this.pendingTarget = null;
			} else {
				// Keeps the existing preload when it already holds the sheet for nextTime.
				if (this.pendingTarget.matchesFrame(nextTime, nextUrl, this.isChannel)) {
					loadPending = false;
				}
				loadCurrent = currentStale;
			}
		} else {
			loadCurrent = currentStale;
		}

		if (loadCurrent) {
			clearCurrentTarget();
			this.currentTarget = new SpriteViewTarget(sprite, context);
			this.currentTarget.loadListener = new SpriteLoadListener(this);
			if (this.isChannel) {
				// Channel sheets ending near or after now go through MwUtils.loadImageNoStore
				// instead of a plain Picasso load.
				if (sprite.endOffset + sprite.columns > System.currentTimeMillis()) {
					RequestCreator creator = MwUtils.loadImageNoStore(url);
					creator.fetch();
					creator.into(this.currentTarget);
				} else {
					RequestCreator creator = Picasso.get().load(url);
					creator.fetch();
					creator.into(this.currentTarget);
				}
			} else {
				RequestCreator creator = Picasso.get().load(url);
				creator.fetch();
				creator.into(this.currentTarget);
			}
		}
		if (loadPending && nextSprite != null) {
			// The old preload is cancelled and its listener detached before the new sheet replaces
			// it.
			if (this.pendingTarget != null) {
				this.pendingTarget.loadListener = null;
				Picasso.get().cancelRequest(this.pendingTarget);
				this.pendingTarget = null;
			}
			this.pendingTarget = new SpriteViewTarget(nextSprite, context);
			if (this.isChannel) {
				if (nextSprite.endOffset + nextSprite.columns > System.currentTimeMillis()) {
					RequestCreator creator = MwUtils.loadImageNoStore(nextUrl);
					creator.fetch();
					creator.into(this.pendingTarget);
				} else {
					RequestCreator creator = Picasso.get().load(nextUrl);
					creator.fetch();
					creator.into(this.pendingTarget);
				}
			} else {
				RequestCreator creator = Picasso.get().load(nextUrl);
				creator.fetch();
				creator.into(this.pendingTarget);
			}
		}
		// currentTarget is non-null here: a null target makes currentStale true, which either
		// promotes pendingTarget or sets loadCurrent.
		if (!loadCurrent) {
			showSpriteBitmap(this.currentTarget.cropFrame(time));
		}
	}

	public final void showSpriteBitmap(Bitmap bitmap) {
		Iterator it = this.listeners.iterator();
		while (it.hasNext()) {
			Object listener = it.next();
			BasePlayerUiInfoController controller = ((PlayerSpriteListener) listener).fragment.uiInfoController;
			ImageView imageView = controller.spriteImage;
			if (imageView != null) {
				// A null bitmap shows a light gray placeholder; the image and its gradient are
				// made visible either way.
				if (bitmap == null) {
					imageView.setImageDrawable(null);
					imageView.setBackgroundColor(imageView.getResources().getColor(R.color.light_gray, null));
				} else {
					imageView.setBackgroundColor(Color.TRANSPARENT);
					imageView.setImageBitmap(bitmap);
				}
				imageView.setVisibility(View.VISIBLE);
				View view = controller.spriteImageGradient;
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public final void setPlaybackPosition(long id, boolean isLive, boolean forward, long position) {
		// Switching content or between live and VOD drops all held sprites and requests.
		if (this.contentId != id || this.isChannel != isLive) {
			reset();
			this.contentId = id;
			this.isChannel = isLive;
		}
		// A negative id has no sprites, so only the placeholder is shown.
		if (this.contentId < 0) {
			showSpriteBitmap(null);
			return;
		}

		this.forward = forward;
		this.position = position;
		if (this.isChannel) {
			long time = Math.min(position, System.currentTimeMillis());
			if (this.contentId >= 0 && this.contentId != Long.MAX_VALUE) {
				boolean invalidTime = time < 0 || time == Long.MAX_VALUE;
				long currentTimeMillis = System.currentTimeMillis();
				if (invalidTime) {
					time = currentTimeMillis;
				}
				// Align to a 15-minute slot and cover 30 minutes on either side of it
				long slot = (time/900000)*900000;
				// E.g. time 1000000000 gives slot 999900000 and a window of 998100000 to
				// 1001700000.
				long rangeStart = slot-1800000;
				long rangeEnd = slot+1800000;
				boolean covered;
				// When the window reaches past now, it counts as covered if the held range starts
				// early enough and extends beyond both the slot and the current time.
				if (rangeEnd > currentTimeMillis) {
					covered = rangeStart >= this.rangeStart && slot <= this.rangeEnd && currentTimeMillis < this.rangeEnd;
				} else {
					covered = rangeStart >= this.rangeStart && rangeEnd <= this.rangeEnd;
				}
				if (covered) {
					this.pendingStart = 0;
					this.pendingEnd = 0;
					if (this.sprites != null) {
						updateSprites();
					}
					return;
				}
				// The slot is inside the range already being requested, so the new window waits
				// rather than cancelling that request.
				if (slot >= this.rangeStart && slot <= this.rangeEnd && this.spriteCall != null) {
					// A request is running; the range is requested once its list has arrived
					this.pendingStart = rangeStart;
					this.pendingEnd = rangeEnd;
				} else {
					this.rangeStart = rangeStart;
					this.rangeEnd = rangeEnd;
					requestSprites(this.contentId, rangeStart, rangeEnd);
				}
			}
		} else if (this.contentId >= 0 && this.contentId != Long.MAX_VALUE) {
			// VOD asks for the whole list once; later positions only update frames, and nothing is
			// re-requested while a call runs.
			if (this.sprites != null) {
				updateSprites();
			} else if (this.spriteCall == null) {
				this.rangeStart = 0;
				this.rangeEnd = Long.MAX_VALUE;
				requestSprites(this.contentId, 0, this.rangeEnd);
			}
		}
	}

	public final void reset() {
		if (this.spriteCall != null) {
			this.spriteCall.cancel();
			this.spriteCall = null;
		}
		this.sprites = null;
		// contentId becomes 0, so the next setPlaybackPosition with any other id or mode resets
		// again before taking it.
		this.contentId = 0;
		this.rangeStart = 0;
		this.rangeEnd = 0;
		this.pendingStart = 0;
		this.pendingEnd = 0;
		clearCurrentTarget();
		if (this.pendingTarget != null) {
			this.pendingTarget.loadListener = null;
			Picasso.get().cancelRequest(this.pendingTarget);
			this.pendingTarget = null;
		}
	}

}
