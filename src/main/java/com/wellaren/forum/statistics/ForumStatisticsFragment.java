/*
 * Shows a forum module's statistics as a list card, loaded off the main thread. Once the activity
 * exists, the module id comes from the fragment arguments, the matching forum account is looked
 * up, and a LoadStatisticsTask fetches the figures. On return the task turns each present figure
 * into a labelled row, installs or replaces a StatisticsCard, and fades out the progress bar.
 * Otherwise it shows the empty view. The refresh menu item and activity results with request code
 * 111 start the same task again. The configured background colour chooses dark or light layouts
 * throughout.
 */
package com.wellaren.forum.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumDataManager.Result;
import com.wellaren.model.StatisticsRow;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.truckers.audio.podcasts.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	protected ApplicationContext appContext;
	/**
	 * Holds the most recent load; the refresh handler checks its status so that a new load starts
	 * only after the previous one has finished.
	 */
	private LoadStatisticsTask statisticsTask;
	private CardViewNative statisticsCard;
	private TextView emptyView;
	protected long moduleId;
	private ForumAccount forumAccount;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Only the exact value "DARK" selects the dark layout; any other value falls back to the
		// light one.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		}
		return inflater.inflate(R.layout.forum_statistics_light, null);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Requires the fragment to have been created with arguments holding this key; getLong
		// returns 0 when the key is absent.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumAccount = appContext.forumDataManager.getForumAccount(moduleId);
		
		// The views are found through the activity, so the fragment layout must already be
		// attached; both start hidden until the first load decides which one to show.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		statisticsTask = new LoadStatisticsTask();
		statisticsTask.execute(new Void[0]);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Color.parseColor throws on a malformed colour string; the error is only logged and the
		// refresh item keeps its menu-defined icon.
		try {
			MenuItem menu_refresh = menu.findItem(R.id.menu_refresh);
			
			// Picks the icon that contrasts with the action bar: white when the contrast colour is
			// white, black otherwise.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
				menu_refresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else{
				menu_refresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}			
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Prevents overlapping loads: a tap while a task is still pending or running is
				// ignored.
				if (statisticsTask == null || statisticsTask.status == BaseAsyncTask.Status.FINISHED) {
					statisticsTask = new LoadStatisticsTask();
					statisticsTask.execute(new Void[0]);
				}
				break;		
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 111 always starts a fresh load, with no check on a task already
			// running.
			case 111: {
				statisticsTask = new LoadStatisticsTask();
				statisticsTask.execute(new Void[0]);
				break;
			}
		}		
	}
	
	/**
	 * Card whose list children are built from rows; rows must be assigned before init() because
	 * initChildren iterates it directly and would throw on null.
	 */
	public final class StatisticsCard extends CardWithList {
		List<StatisticsRow> rows;
		private List<ListObject> cardItems;
		
		public StatisticsCard(Context context) {
			super(context);			
		}
		
	    @Override
	    protected final CardHeader initCardHeader() {
	        CardHeader header = new HeaderInfoCard(mContext);
	        header.mTitle = getString(R.string.statistics);
	        return header;
	    }
	    
	    public final class HeaderInfoCard extends CardHeader {
			/**
			 * When null or empty the header icon is hidden; otherwise Fresco loads it from this
			 * URL.
			 */
			public String iconUrl;

	        public HeaderInfoCard(Context context) {
	            super(context, R.layout.forum_statistics_cardwithlist_header_info);
	        }

	        @Override
	        public void setupInnerViewElements(View view) {

	            if (view != null) {

	                //Retrieve elements
	                SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	                if (ico != null) {
	                    if (TextUtils.isEmpty(iconUrl)) {
	                    	ico.setVisibility(View.GONE);
	                    } else {
	                    	try {
	                        	// Passing the old controller lets Fresco reuse it instead of
	                        	// building a fresh one; animated images will not start playing on
	                        	// their own.
	                        	ico.setController(Fresco.newDraweeControllerBuilder()
	                        	.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false)
	                        	.setOldController(ico.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
	                    }
	                }
	                
	                TextView mTitleHeader = (TextView) view.findViewById(R.id.card_header_title);
	                if (mTitleHeader != null){
	                    mTitleHeader.setText(mTitle);
	                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
		                	mTitleHeader.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		                } else {
		                	mTitleHeader.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		                }	                    
	                }
	            }
	        }
	    }
		
		@Override
		protected final void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			cardItems = new ArrayList<ListObject>();
	        // Produces one RowItem per row, in list order, all sharing the same list icon.
	        for (StatisticsRow row : rows){
	            RowItem rowItem = new RowItem(this);
	            rowItem.label = row.label;
	            rowItem.value = row.value;
	            rowItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
	            
	            cardItems.add(rowItem);
	        }
			return cardItems;
		}
		
		@Override
		public final int getChildLayoutId() {
        	if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
        		return R.layout.forum_statistics_cardwithlist_item_dark;
        	} 
	        return R.layout.forum_statistics_cardwithlist_item_light;
		}
		
		@Override
		public final View setupChildView(final ListObject item, final View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
	        TextView valueView = (TextView) view.findViewById(R.id.row_value);
	        ImageView icon = (ImageView) view.findViewById(R.id.icon);

	        // Safe to cast because initChildren creates every child as a RowItem.
	        RowItem cardItem = (RowItem) item;
	        
	        labelView.setText(cardItem.label);
	        
        	// Long values are shortened for the row: a 25-character value shows its first 19
        	// characters plus "...", while a value of exactly 20 characters is shown whole.
        	if (cardItem.value.length() > 20) {
        		valueView.setText(cardItem.value.substring(0, 19) + "...");
        	} else {
        		valueView.setText(cardItem.value);
        	}
	        icon.setImageResource(cardItem.iconRes);
	        // Tints the grey icon with a partly transparent blue (alpha 200 of 255).
	        icon.setColorFilter(Color.argb(200, 60, 178, 239));

	        return view;
		}
		
		public final class RowItem extends DefaultListObject {
			public int iconRes;
			public String label;
	        public String value;

			public RowItem(Card card) {
	            super(card);
	            
	            // The toast shows the full value, which is the only way to read one that
	            // setupChildView shortened.
	            this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject cardItem) {
						RowItem ci = (RowItem) cardItem;
						Toast.makeText(appContext, ci.value, Toast.LENGTH_LONG).show();						
					}
				});
			}
			
		}
	}

	/**
	 * Fade animations only change how the bar is drawn, so setting GONE when the fade ends keeps
	 * it hidden afterwards instead of letting it reappear.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);

		}
	}
	
	private final class LoadStatisticsTask extends BaseAsyncTask {
		@Override
		protected final void onPreExecute() { //Before
			// getView() can be null here; the resulting exception is logged and the load still
			// proceeds.
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);	
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() { //During
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(final Object result) { //After
			@SuppressWarnings("unchecked")
			Result<ForumStatistics> sr = (Result<ForumStatistics>) result;
			// The fragment may have been detached while loading; getString and getActivity below
			// need it attached, so the result is dropped.
			if (!isAdded())
				return;
			
			// A null result (an exception in loadStatistics), a failed call or missing data all
			// lead to the empty view; the server message is toasted only if non-empty.
			if (sr == null || !sr.success || sr.data == null) {
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (sr != null && sr.message != null && sr.message.length() > 0) {
					Toast.makeText(getActivity(), sr.message, Toast.LENGTH_LONG).show();
				}
			} else {
				// Uses the default locale's pattern, so 1234567 becomes "1,234,567" in an English
				// locale.
				DecimalFormat myFormatter = new DecimalFormat();
				
				List<StatisticsRow> rows = new ArrayList<StatisticsRow>();
				// Each figure adds a row only when present, always in this fixed order; a
				// statistics object with every field null yields no rows.
				if (sr.data.totalThreads != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_threads);
					row.value = myFormatter.format(sr.data.totalThreads);
					rows.add(row);	
				}
				
				if (sr.data.totalPosts != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_posts);
					row.value = myFormatter.format(sr.data.totalPosts);
					rows.add(row);						
				}
				
				if (sr.data.totalMembers != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_members);
					row.value = myFormatter.format(sr.data.totalMembers);
					rows.add(row);			
				}
				
				if (sr.data.activeMembers != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.active_members);
					row.value = myFormatter.format(sr.data.activeMembers);
					rows.add(row);		
				}
				
				if (sr.data.totalOnline != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_online);
					row.value = myFormatter.format(sr.data.totalOnline);
					rows.add(row);		
				}
				
				if (sr.data.guestOnline != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.guest_online);
					row.value = myFormatter.format(sr.data.guestOnline);
					rows.add(row);		
				}
				
				// An empty row list is treated like a failure and shows the empty view rather than
				// a card with no entries.
				if (rows.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.rows = rows;
					card.init();
					
					// The first successful load installs the card; later refreshes replace it in
					// place.
					if (statisticsCard.getCard() == null){
		            	statisticsCard.setCard(card);	            	
		            } else {
		            	statisticsCard.replaceCard(card);
		            }
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			
			// Runs after both outcomes so that the progress bar always fades out; any failure here
			// is logged and the views stay as set above.
			try {
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(anim);	
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				
			}
		}

		@Override
		protected final void onProgressUpdate() { //Publish
		}

		/**
		 * Runs on the background thread and returns null when anything throws, which onPostExecute
		 * handles as a failure.
		 */
		private Result<ForumStatistics> loadStatistics() {
			Result<ForumStatistics> result = null;
			try {
				// Without a session the data manager is initialised for this module first, so a
				// later refresh with a live session goes straight to the statistics call.
				if (forumAccount.session == null) {
					appContext.forumDataManager.initialize(moduleId);
				}
				result = appContext.forumDataManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return result;
		}
	}
}
