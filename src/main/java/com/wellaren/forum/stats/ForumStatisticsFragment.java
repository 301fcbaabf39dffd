/*
 * Shows a forum module's statistics in a single list card, loading them off the UI thread. Once
 * the activity is created, the module id from the fragment arguments selects the module, the card
 * and empty view are hidden, and a LoadStatisticsTask fetches the statistics. When it completes,
 * it builds a StatisticsCard of label/value rows or shows the empty view, then fades out the
 * progress bar. The refresh menu item and an activity result with request code 111 start further
 * loads, and each later card replaces the one already shown. A theme PrimaryBgColor of "DARK"
 * selects dark layouts and colors throughout; any other value selects the light ones.
 */
package com.wellaren.forum.stats;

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
import com.wellaren.data.StatisticItem;
import com.wellaren.model.forum.ForumModuleStore;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.free.gift.cards.xot_wupfvugnjqulyexw.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Set in onCreate and read by every later callback and inner class for the theme config and
	 * the forum manager, so nothing here may run before onCreate.
	 */
	protected ApplicationContext appContext;
	protected long moduleId;

	/**
	 * Looked up once per activity creation; loadStatistics reads its forumConfig to decide whether
	 * the config must be loaded before the statistics request.
	 */
	private ForumModuleStore forumModule;

	private CardViewNative statisticsCard;
	private TextView emptyView;

	/**
	 * The most recently started load. The refresh item starts a new one only while this is null or
	 * finished, so menu refreshes never overlap.
	 */
	private LoadStatisticsTask statisticsTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	/**
	 * The layout is inflated with a null parent, so no layout params come from the container. The
	 * theme string is compared exactly, so "dark" in lower case picks the light layout.
	 */
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The module id must be supplied in the arguments under this key before the fragment is
		// attached.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = appContext.forumManager.getModule(moduleId);

		// statisticsCard
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both views start hidden so that neither shows until onPostExecute decides between the
		// card and the empty message.
		statisticsCard.setVisibility(View.GONE);

		// emptyView
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// Load data in background
		statisticsTask = new LoadStatisticsTask();
		statisticsTask.execute(new Void[0]);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// A theme color that Color.parseColor cannot read throws here; the exception is logged and
		// the menu keeps the icon from the menu resource.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			String actionBarColor = appContext.config.theme.ActionBarBgColor;
			int contrastColor = ColorUtils.getContrastColor(Color.parseColor(actionBarColor));
			if (contrastColor == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Taps while a load is still running are ignored rather than queued.
		case R.id.menu_refresh:
			// refresh
			if (statisticsTask == null || statisticsTask.status == BaseAsyncTask.Status.FINISHED) {
				statisticsTask = new LoadStatisticsTask();
				statisticsTask.execute(new Void[0]);
			}
			break;

		default:
			break;
		}
		// The result of the superclass is returned even for the handled refresh item.
		return super.onOptionsItemSelected(item);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request
		switch (requestCode) {
		// Unlike the menu refresh, this path starts a load without checking whether one is already
		// running.
		case 111:
			statisticsTask = new LoadStatisticsTask();
			statisticsTask.execute(new Void[0]);
			break;
		}
	}

	/*
	 * ########## LoadStatistics ##########
	 */

	private final class LoadStatisticsTask extends BaseAsyncTask {

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground() {
			// The returned ServiceResult, possibly null, is what onPostExecute casts back from
			// Object.
			return this.loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			@SuppressWarnings("unchecked")
			ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

			// The fragment may have been detached while the load ran; getString and the views need
			// an attached fragment, so the result is dropped.
			if (!isAdded()) {
				return;
			}

			// Update UI
			if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
				// A default DecimalFormat uses locale grouping, so 1234567 threads is shown as
				// "1,234,567" in an English locale.
				DecimalFormat myFormat = new DecimalFormat();
				List<StatisticItem> items = new ArrayList<StatisticItem>();

				// Each statistic is added only when present, always in the order threads, posts,
				// members, active members, online, guests. A result with only totalPosts and
				// guestOnline yields two rows.
				if (serviceResult.data.totalThreads != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_threads);
					item.value = myFormat.format(serviceResult.data.totalThreads);
					items.add(item);
				}

				if (serviceResult.data.totalPosts != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_posts);
					item.value = myFormat.format(serviceResult.data.totalPosts);
					items.add(item);
				}

				if (serviceResult.data.totalMembers != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_members);
					item.value = myFormat.format(serviceResult.data.totalMembers);
					items.add(item);
				}

				if (serviceResult.data.activeMembers != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.active_members);
					item.value = myFormat.format(serviceResult.data.activeMembers);
					items.add(item);
				}

				if (serviceResult.data.totalOnline != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_online);
					item.value = myFormat.format(serviceResult.data.totalOnline);
					items.add(item);
				}

				if (serviceResult.data.guestOnline != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.guest_online);
					item.value = myFormat.format(serviceResult.data.guestOnline);
					items.add(item);
				}

				// A successful result whose fields are all null yields no rows and falls through
				// to the empty view, just like a failed request.
				if (items.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.items = items;
					card.init();
					// setCard is called only while the view has no card yet. Later loads pass the
					// new card to replaceCard instead.
					if (statisticsCard.getCard() == null) {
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
			} else {
				// Empty
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// A toast appears only for a non-empty message; a null result from a thrown
				// exception shows just the empty view.
				if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
					String mgs = serviceResult.message;
					Toast.makeText(getActivity(), mgs, Toast.LENGTH_LONG).show();
				}
			}

			// Animation
			try {
				// getView() can be null if the view was destroyed during the load, in which case
				// the progress bar is left as it is.
				if (getView() != null) {
					ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation hideProgress = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					hideProgress.setAnimationListener(new HideProgressListener(progress));
					// A plain fade-out would leave the bar visible again when it ends, so the
					// listener sets it to GONE at that point.
					progress.startAnimation(hideProgress);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> result = null;

			try {
				// The statistics request is made only after the module has a config, loading it
				// first when it is missing.
				if (forumModule.forumConfig == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				result = appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				// Any failure is logged and null is returned, which onPostExecute treats as an
				// empty result.
				ErrorLogger.log(ex);
			}

			return result;
		}

		@Override
		protected final void onPreExecute() {
			try {
				// Runs before the load; if the view does not exist yet the lookup throws, and the
				// exception is only logged.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/*
	 * ########## Card ##########
	 */
	public final class StatisticsCard extends CardWithList {

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
			header.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void initCard() {
			setSwipeable(false);
		}

		/**
		 * Must be assigned before init() is called, because initChildren iterates it to build the
		 * rows.
		 */
		List<StatisticItem> items;
		private List<ListObject> rows;

		@Override
		protected final List<ListObject> initChildren() {
			// Rows are rebuilt from items on every init, and every row gets the same list icon.
			rows = new ArrayList<ListObject>();

			for (StatisticItem item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		@Override
		public final View setupChildView(ListObject object, View view) {
			TextView textContentName = (TextView) view.findViewById(R.id.row_label);
			TextView textContentCount = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			final StatisticsRow statisticRow = (StatisticsRow) object;
			textContentName.setText(statisticRow.label);

			// Values over 20 characters are cut to their first 19 plus "...": a 25-character value
			// is shown as 22 characters. The row's click toast still shows the full value.
			if (statisticRow.value.length() > 20) {
				textContentCount.setText(statisticRow.value.substring(0, 19) + "...");
			} else {
				textContentCount.setText(statisticRow.value);
			}

			icon.setImageResource(statisticRow.iconRes);
			// Tints the icon with a partly transparent blue (alpha 200 of 255), whatever the
			// theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		public final class StatisticsHeaderCard extends CardHeader {

			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					//icon
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						// With no image URL the icon view is hidden, so only the title is shown.
						if (!TextUtils.isEmpty(imageUrl)) {
							try {
								// Reusing the old controller lets Fresco recycle it when the
								// header is set up again; animated images do not start on their
								// own.
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false).setOldController(imageView.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						} else {
							imageView.setVisibility(View.GONE);
						}
					}
					//title
					TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
					if (titleTextView != null) {
						titleTextView.setText(mTitle);
						// The title color follows the same "DARK" check as the layouts, so the
						// header matches the rows.
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							titleTextView.setTextColor(
								appContext.getResources().getColor(R.color.theme_dark_title)
							);
						} else {
							titleTextView.setTextColor(
								appContext.getResources().getColor(R.color.theme_light_title)
							);
						}
					}
				}
			}
		}

		public final class StatisticsRow extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(Card parentCard) {
				super(parentCard);
				// A tap shows the row's untruncated value, which setupChildView may have shortened
				// with an ellipsis.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject card) {
						StatisticsRow statisticsRow = (StatisticsRow) card;
						Toast.makeText(appContext, statisticsRow.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * Holds the progress bar found in onPostExecute; only the end of the animation has any effect.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public final void onAnimationStart(Animation animation) {
		}

		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public final void onAnimationRepeat(Animation animation) {
		}
	}
}
