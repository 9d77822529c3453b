/*
 * Shows a forum's account screen for one module as two cards: an account card with sign-in,
 * messaging, profile and sign-out rows, and a forum card with people and statistics rows. onCreate
 * keeps the application context, onCreateView picks a dark or light layout, and onActivityCreated
 * reads the module id, looks up the shared ForumAccount, hides both cards and starts
 * LoadCardsTask. That task loads the config and user in the background, then builds both cards
 * from whatever state forumAccount holds and fades out the progress bar. The options menu offers
 * refresh, which reruns the task, and search, which opens a search activity. Row clicks open other
 * activities by the row's type string, and sign-out clears local state before SignOutTask contacts
 * the server.
 */
package com.wellaren.forum.statistics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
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
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener for submit and close; the fields below are filled
 * across lifecycle callbacks and read by the cards and tasks.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed on under the same extra key to every
	 * activity this fragment starts.
	 */
	protected long moduleId;
    /**
     * Set in onCreate; every data manager, cookie store and theme lookup below goes through it, so
     * it must be set before any other callback runs.
     */
    protected ApplicationContext applicationContext;
	/**
	 * Kept so onQueryTextSubmit can collapse the search action view after launching a search.
	 */
	protected MenuItem searchMenuItem = null;
    private SearchView searchView;
    /**
     * The most recent LoadCardsTask; the refresh handler checks its status so a second load is not
     * started while one is running.
     */
    private LoadCardsTask accountLoadTask;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Shared mutable state: the load task fills its config and user, both cards read it when
     * built, and sign-out sets its user to null.
     */
    private ForumAccount forumAccount;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag Android never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
        // The cast requires the app's Application class to be ApplicationContext; any other class
        // throws ClassCastException here.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Only the exact string "DARK" selects the dark theme; any other value gets the light one.
        // The same test is repeated for child rows and headers so all parts match.
        if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            // Inflated with a null parent, so the container's layout params are not applied; the
            // framework attaches the returned view.
            rootView = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
        	rootView = inflater.inflate(R.layout.forum_account_light, null);
        }
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment created with no arguments throws here; a bundle without the key gives module
		// id 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
        // The result is used below and in every card without a null check.
        forumAccount = applicationContext.forumDataManager.getForumAccount(moduleId);

		// Cards
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until LoadCardsTask.onPostExecute fills and shows them, so no
		// half-built card appears while loading.
		accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Load cards
        accountLoadTask = new LoadCardsTask();
        // Started here rather than in onCreateView because the card views and forumAccount must
        // exist before the task finishes.
        accountLoadTask.execute(new Void[0]);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The inflated menu must contain menu_refresh and menu_search; both are looked up by id
		// below.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any exception in this block, for example forumAccount not yet set or a malformed colour,
		// is logged and the items keep the visibility and icons they were inflated with.
		try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search appears only when guests may search or the user is signed in, and only when
            // hosted in MainActivity; every other case hides it.
            if (forumAccount.isGuestSearchAllowed() || forumAccount.isSignedIn()) {
                if (getActivity() instanceof MainActivity) {
                    searchMenuItem.setVisible(true);

                    // Associate searchable configuration with the SearchView
                    searchView = (SearchView) searchMenuItem.getActionView();
                    try {
                        searchView.setIconifiedByDefault(true);
                        searchView.setQueryHint(getString(R.string.search_hint));
                        // With no SearchManager the searchable info is skipped, but the text
                        // listeners below are still attached.
                        SearchManager searchManager = (SearchManager) applicationContext.getSystemService(Context.SEARCH_SERVICE);
                        if (searchManager != null) {
                            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                            searchView.setSearchableInfo(info);
                        }
                        // This fragment handles submits and closes itself, see onQueryTextSubmit
                        // and onClose.
                        searchView.setOnQueryTextListener(this);
                        searchView.setOnCloseListener(this);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }


                    // A white contrast colour means a dark action bar and white icons; any other
                    // contrast colour gets black icons.
                    if (ColorUtils.getContrastColor(Color.parseColor(applicationContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                        refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                        searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                    } else {
                        refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                        searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                    }
                } else {
                    // Hosted by any activity other than MainActivity, search stays hidden even
                    // when the account allows it.
                    searchMenuItem.setVisible(false);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
            // Taps during a running load are ignored. Example: two quick taps; the second finds
            // the first task not FINISHED and starts nothing.
            if (accountLoadTask == null || accountLoadTask.status == BaseAsyncTask.Status.FINISHED) {
                accountLoadTask = new LoadCardsTask();
                accountLoadTask.execute(new Void[0]);
            }
			break;
		default:
			break;
		}

		// Every item falls through to the superclass, so this method's return value comes from
		// there even for refresh.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
            // Request code 111 reloads both cards whatever the result code, and unlike refresh it
            // does not check whether a load is already running.
            case 111:
                accountLoadTask = new LoadCardsTask();
                accountLoadTask.execute(new Void[0]);
                break;
            default:
                break;
		}
	}

	// ===========================================================
	// Search View Query
	// ===========================================================
	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView carry out its default close behaviour.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
        // The raw query and module id go to the search activity, which does the searching itself.
        Intent intent = new Intent(applicationContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        // Collapsing the view closes the search bar so it is not left open when the user comes
        // back.
        searchMenuItem.collapseActionView();
		// Returning true tells SearchView the submit is handled, so it does not also launch its
		// own searchable intent.
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// No filtering while typing; false leaves text changes to the SearchView's defaults.
		return false;
	}

	// ===========================================================
	// Card Loading
	// ===========================================================
	private final class LoadCardsTask extends BaseAsyncTask {

		/**
		 * The Boolean from loadForumAccount reaches onPostExecute, but the cards are rebuilt
		 * either way from whatever forumAccount holds.
		 */
		@Override
		protected final Object doInBackground() {
			return loadForumAccount();
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The task can finish after the fragment is detached; getString and the view lookups
			// below would fail then, so nothing is built.
			if (isAdded()) {
				// Account
                ForumAccountCard accountCardCard = new ForumAccountCard(applicationContext);
				// init runs the initCardHeader, initCard and initChildren overrides below, so the
				// rows reflect the account state at this moment.
				accountCardCard.init();
				if (accountCard.getCard() == null) {
					accountCard.setCard(accountCardCard);
				} else {
					accountCard.replaceCard(accountCardCard);
				}
                accountCard.setVisibility(View.VISIBLE);

                // Forum
                ForumOverviewCard forumCardCard = new ForumOverviewCard(applicationContext);
                forumCardCard.init();
                if (forumCard.getCard() == null) {
					forumCard.setCard(forumCardCard);
				} else {
					forumCard.replaceCard(forumCardCard);
				}
                forumCard.setVisibility(View.VISIBLE);

				// Progress Bar
				try {
					// The bar fades out and ProgressHideListener hides it when the animation ends,
					// because the animation alone does not change its visibility.
					if (getView() != null) {
						ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new ProgressHideListener(progress));
						progress.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		private final Boolean loadForumAccount() {
			try {
                // The config is fetched only while missing, so refreshes after the first
                // successful load skip it.
                if (forumAccount.config == null) {
                    applicationContext.forumDataManager.loadForumConfig(moduleId);
                }
                // The user is fetched only while absent; a signed-out account retries on each
                // load.
                if (forumAccount.user == null) {
                // Stored cookies are copied into the data manager only when it has none, so
                // cookies it already holds are not overwritten.
                if (!applicationContext.forumDataManager.hasCookies()) {
                    String cookieKey = applicationContext.forumCookieStore.getCookieKey(forumAccount);
                    String cookieValue = applicationContext.forumCookieStore.getCookieValue(forumAccount);
					applicationContext.forumDataManager.setCookies(cookieKey, cookieValue);
				}
                    // Runs after the cookies are set so the user request can carry the stored
                    // session.
                    applicationContext.forumDataManager.loadUser(moduleId);
			}

				// True means both steps finished without an exception; any exception is logged and
				// false is returned instead of propagating.
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return false;
		}

		@Override
		protected final void onPreExecute() {
			try {
				// With no view yet, getView() gives null and the resulting exception is caught and
				// logged, so the load still starts.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(ProgressBar.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Waits for the fade-out animation before hiding the bar, so it does not vanish abruptly.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {

		ProgressBar progressBar;

		public ProgressHideListener(ProgressBar pb) {
			progressBar = pb;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// GONE rather than INVISIBLE, so the bar no longer takes up layout space.
			progressBar.setVisibility(View.GONE);
		}
	}

	// ===========================================================

    public final class ForumAccountCard extends CardWithList {
        /**
         * Rebuilt on every initChildren call, so each card build starts from an empty list.
         */
        private List<CardWithList.ListObject> items;

        public ForumAccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // mContext comes from the Card base class, set through the constructor.
            ForumAccountHeaderCard header = new ForumAccountHeaderCard(mContext);

            // The username and avatar show only when signed in with a non-empty name; otherwise
            // the generic title is used, imageUrl stays null and the header shows a default
            // avatar.
            if (forumAccount.isSignedIn() && !TextUtils.isEmpty(forumAccount.user.userName)) {
                header.mTitle = forumAccount.user.userName;
                header.imageUrl = forumAccount.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            // The empty view can be off because the list is never empty: signed out always gives a
            // Sign in row, signed in always gives Profile and Sign out.
            setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // Rows are added in a fixed order. Example: signed in with messages and conversations
            // supported gives Messages, Conversations, Profile, Sign out; signed out with
            // allowSignUp "1" gives Sign in, Sign up.
            items = new ArrayList<CardWithList.ListObject>();

            if (!forumAccount.isSignedIn()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.title = getString(R.string.sign_in);
                row.type = "SIGNIN";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(row);
            }
            // Sign-up needs a loaded config whose allowSignUp is exactly "1"; a null config or
            // null flag hides the row.
            if (!forumAccount.isSignedIn() && forumAccount.config != null && forumAccount.config.allowSignUp != null
                    && forumAccount.config.allowSignUp.equals("1")) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.title = getString(R.string.sign_up);
                row.type = "SIGNUP";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(row);
            }
            if (forumAccount.isSignedIn() && forumAccount.supportsMessages()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.title = getString(R.string.messages);
                row.type = "MESSAGE";
                row.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(row);
            }
            if (forumAccount.isSignedIn() && forumAccount.supportsConversations()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.title = getString(R.string.conversations);
                row.type = "CONVERSATION";
                row.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(row);
            }
            if (forumAccount.isSignedIn()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.title = getString(R.string.profile);
                row.type = "PROFILE";
                row.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(row);
            }
            if (forumAccount.isSignedIn()) {
                ForumAccountRow row = new ForumAccountRow(this);
                row.title = getString(R.string.sign_out);
                row.type = "SIGNOUT";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(row);
            }

            return items;
        }

        @Override
        public final int getChildLayoutId() {
            // Same "DARK" test as onCreateView, so rows match the fragment's theme.
            if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public final View setupChildView(CardWithList.ListObject item, View view) {
            // Both theme layouts must contain row_label, row_value and icon, or the calls below
            // throw NullPointerException.
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);

            ForumAccountRow row = (ForumAccountRow) item;
            labelView.setText(row.title);
            valueView.setText(row.subtitle);
            iconView.setImageResource(row.iconRes);
            // The same tint goes over every row icon so the grey drawables show in one colour.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * The type string, not the title, decides what a click does, so titles can change freely.
         */
        public final class ForumAccountRow extends CardWithList.DefaultListObject {

            public String title;
            public String subtitle;
            public int iconRes;
            public String type;

            public ForumAccountRow(Card card) {
                super(card);

                // Each row gets its own listener, which casts the clicked item back to
                // ForumAccountRow and dispatches on its type.
                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public final void onItemClick(CardWithList.ListObject item) {
                        ForumAccountRow row = (ForumAccountRow) item;
                        // type is compared with equals on the row itself, so every row must have a
                        // non-null type before it can be clicked.
                        if (row.type.equals("MESSAGE")) {
                            Intent intent = new Intent(applicationContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(applicationContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("SETTINGS")) {
                            Intent intent = new Intent(applicationContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("PEOPLE")) {
                            Intent intent = new Intent(applicationContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("PROFILE")) {
                            // Sign-in state is checked again at click time because sign-out may
                            // have run after the card was built.
                            if (forumAccount.isSignedIn()) {
                                Intent intent = new Intent(applicationContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumAccount.user.userName);
                                intent.putExtra("ARG_USER_ID", forumAccount.user.userId);
                                getActivity().startActivity(intent);
                            }
                        } else if (row.type.equals("SIGNIN")) {
                            Intent intent = new Intent(applicationContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity, so the result is delivered to the
                            // activity's onActivityResult under this request code.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (row.type.equals("SIGNUP")) {
                            Intent intent = new Intent(applicationContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (row.type.equals("SIGNOUT")) {
                            // Sign-out needs confirmation; choosing no just dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // Local user and stored cookies are cleared first so
                                            // the app treats the account as signed out at once;
                                            // the server sign-out then runs in the background. The
                                            // cast below requires a MainActivity host.
                                            forumAccount.user = null;
                                            applicationContext.forumCookieStore.setCookieKey(forumAccount, null);
                                            applicationContext.forumCookieStore.setCookieValue(forumAccount, null);
                                            new SignOutTask().execute(new Void[0]);
                                            ((MainActivity) getActivity()).refreshNavigation();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });

            }
        }

        /**
         * Account header card
         */
        public final class ForumAccountHeaderCard extends CardHeader {

            /**
             * Left null when the user is not signed in, which selects the themed default avatar
             * below.
             */
            public String imageUrl;

            public ForumAccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // Without a view there is nothing to bind, so the method returns early.
                if (view == null) {
                    return;
                }

                SimpleDraweeView headerIconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (headerIconView != null) {
                    try {
                        // An empty URL shows the default avatar for the current theme; otherwise
                        // the URL is loaded. setOldController lets the view reuse its existing
                        // controller, and any failure is logged.
                        if (TextUtils.isEmpty(imageUrl)) {
                            if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                headerIconView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
                                        .setOldController(headerIconView.getController()).build());
                            } else {
                                headerIconView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
                                        .setOldController(headerIconView.getController()).build());
                            }
                        } else {
                            headerIconView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false)
                                    .setOldController(headerIconView.getController()).build());
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // The title text and theme colour are set only if the header layout has the title
                // view.
                TextView txt = (TextView) view.findViewById(R.id.card_header_title);
                if (txt != null) {
                    txt.setText(mTitle);
                    if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        txt.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        txt.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    // ===========================================================

    public final class ForumOverviewCard extends CardWithList {
        /**
         * Rebuilt on every initChildren call, like the account card's list.
         */
        private List<CardWithList.ListObject> items;

        public ForumOverviewCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumOverviewHeaderCard header = new ForumOverviewHeaderCard(mContext);
            // Always the fixed forum title; this header never shows a user name.
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            setUseEmptyView(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<CardWithList.ListObject>();

            // People needs a loaded config, an unrestricted account, and either allowGuestMembers
            // exactly "1" or a signed-in user. Example: allowGuestMembers "0" and signed out gives
            // no row; the same config when signed in gives the row.
            if (forumAccount.config != null && !forumAccount.isRestricted()
                    && (forumAccount.config.allowGuestMembers != null && forumAccount.config.allowGuestMembers.equals("1")
                    || forumAccount.isSignedIn())) {
                ForumOverviewRow peopleRow = new ForumOverviewRow(this);
                peopleRow.title = getString(R.string.people);
                peopleRow.type = "PEOPLE";
                peopleRow.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(peopleRow);
            }

            // Statistics is added unconditionally, so this card always has at least one row and
            // never needs the empty view.
            ForumOverviewRow statisticsRow = new ForumOverviewRow(this);
            statisticsRow.title = getString(R.string.statistics);
            statisticsRow.type = "STATISTICS";
            statisticsRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsRow);

            return items;
        }

        @Override
        public final int getChildLayoutId() {
            if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Same binding as the account card; both layouts must contain the same three view ids.
         */
        @Override
        public final View setupChildView(CardWithList.ListObject item, View view) {
            TextView labelView = (TextView) view.findViewById(R.id.row_label);
            TextView valueView = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);

            ForumOverviewRow row = (ForumOverviewRow) item;
            labelView.setText(row.title);
            valueView.setText(row.subtitle);
            iconView.setImageResource(row.iconRes);
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        public final class ForumOverviewRow extends CardWithList.DefaultListObject {

            public String title;
            public String subtitle;
            public int iconRes;
            public String type;

            public ForumOverviewRow(Card card) {
                super(card);

                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {

                    @Override
                    public final void onItemClick(CardWithList.ListObject item) {
                        // Only STATISTICS and PEOPLE are handled; clicks on any other type do
                        // nothing.
                        ForumOverviewRow row = (ForumOverviewRow) item;
                        if (row.type.equals("STATISTICS")) {
                            Intent intent = new Intent(applicationContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (row.type.equals("PEOPLE")) {
                            Intent intent = new Intent(applicationContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });

            }
        }

        /**
         * Forum header card
         */
        public final class ForumOverviewHeaderCard extends CardHeader {

            /**
             * When empty, the header icon view is hidden entirely instead of showing a default
             * image.
             */
            public String imageUrl;

            public ForumOverviewHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view == null) {
                    return;
                }

                SimpleDraweeView headerIconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (headerIconView != null) {
                    // Unlike the account header, which shows a default avatar, this header removes
                    // the icon from the layout when there is no URL.
                    if (TextUtils.isEmpty(imageUrl)) {
                        headerIconView.setVisibility(View.GONE);
                    } else {
                        try {
                            headerIconView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false)
                                    .setOldController(headerIconView.getController()).build());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView txt = (TextView) view.findViewById(R.id.card_header_title);
                if (txt != null) {
                    txt.setText(mTitle);
                    // Same "DARK" test as the rest of the fragment, so the title colour matches
                    // the theme.
                    if (applicationContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        txt.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        txt.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Runs the server sign-out off the main thread after the dialog has already cleared the local
     * user and stored cookies.
     */
    private final class SignOutTask extends BaseAsyncTask {
        private boolean signedOut;

        @Override
        protected final Object doInBackground() {
            // The server sign-out result is stored, and the manager's own cookie fields are
            // cleared afterwards whatever that result was.
            signedOut = applicationContext.forumDataManager.signOut(moduleId);
            applicationContext.forumDataManager.cookieKey = null;
            applicationContext.forumDataManager.cookieValue = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Nothing is updated after sign-out; the result and signedOut are not read.
            try {
                isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPreExecute() {
        }
    }
}
