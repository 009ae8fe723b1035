/*
 * Builds the main screen: a bottom radio tab bar and a ViewPager whose pages come from a
 * server-supplied button list, plus a side drawer for account actions and a new-mission badge.
 * bindLayout creates the model and its callback, initView wires views and an adapter over the
 * empty mainFragments list, and doBusiness sends the requests whose "query" and "getCount" results
 * come back through that callback. initMainButton then fills mainFragments, buttons and actionMap,
 * so a tab's pager position, its array slot and its map entry share one index. An EventBus
 * MainRefresh event re-fetches the badge count.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.model.NewScreenModel;
import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;
import asuper.yt.cn.supermarket.base.BaseActivity;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.entity.MainButtonVO;
import asuper.yt.cn.supermarket.fragment.CoauditingFragment;
import asuper.yt.cn.supermarket.fragment.MyExpandFragment;
import asuper.yt.cn.supermarket.fragment.PerformanceFragment;
import asuper.yt.cn.supermarket.fragment.PhoneListFragment;
import asuper.yt.cn.supermarket.tools.Constant;
import asuper.yt.cn.supermarket.tools.ToolFile;
import asuper.yt.cn.supermarket.view.draw.RectXView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewScreenActivity extends BaseActivity
		implements View.OnClickListener,
		Controller,
		NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Enabled tab buttons by pager position; four slots, one per action the switch in
	 * initMainButton handles.
	 */
	private RadioButton[] buttons = new RadioButton[4];
	private List<RadioButton> disablebuttons = new ArrayList<>();
	/**
	 * Last tab the user reached; re-checked when a disabled tab is tapped so the selection snaps
	 * back.
	 */
	private RadioButton lastButton;
	private RadioButton myexpand, performance, contactbook, coauditing;
	private RadioGroup radioGroup;
	private DrawerLayout drawer;
	private NavigationView navigationView;
	private String[] titles = {"我的拓展", "绩效", "通讯录", "协同审核"};
	private ViewPager viewPager;
	/**
	 * Page currently shown, kept in step by onPageSelected and refreshed on resume.
	 */
	private MainFragment mainFragment;
	private List<MainFragment> mainFragments;
	private TextView name, company;
	private RectXView imageButton;
	private NewScreenModel model;
	private View addNew, newMission;
	private TextView missionNum;
	/**
	 * Maps a button action string to the pager position read by onClick.
	 */
	private HashMap<String, Integer> actionMap = new HashMap<>();

	/**
	 * Each page pairs its fragment, which the adapter hands out, with a refresh hook that resume
	 * calls on the visible page.
	 */
	public interface MainFragment {
		public BaseFragmentV4 getFragment();
		public void refresh();
	}
	/**
	 * Empty marker type posted through EventBus; receiving it re-requests the mission count.
	 */
	public interface MainRefresh {

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// On API 19 and up the status bar is made translucent by OR-ing the flag into the window's
		// existing attributes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
			localLayoutParams.flags = localLayoutParams.flags
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		// Paired with the unregister in destroy.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final MainRefresh event) {
		model.getNewmissionsCount();
	}

	@Override
	public int bindLayout() {
		// The model reports every request through this one callback, keyed by msg: "query" builds
		// the tabs and "getCount" updates the badge; failures show msg as a toast only when it is
		// non-null.
		model = new NewScreenModel(this, new ModelImpl.DataRequestCallback() {
			@Override
			public void onComplete(final String msg, final boolean isSuccess) {
				if (isSuccess) {
					switch (msg) {
						case "query": {
							initMainButton();
							break;
						}
						case "getCount": {
							if (missionNum != null) {
								missionNum.setText(model.getState().num + "");
								// Example: num 3 shows "3"; num 0 makes the badge INVISIBLE, which
								// keeps its layout space.
								missionNum.setVisibility(model.getState().num > 0 ? View.VISIBLE : View.INVISIBLE);
							}
							break;
						}
						default: {
							break;
						}
					}
				} else {
					if (msg != null) {
						MApplication.getToast().showErrorToast(msg);
					}
				}
			}
		});
		return R.layout.activity_newscreen;
	}
	/**
	 * Runs after the "query" result arrives, so the views from initView already exist; disabled
	 * entries get no page and no slot in the tab bar.
	 */
	private void initMainButton() {
		myexpand = (RadioButton) findViewById(R.id.main_screen_subsidy);
		myexpand.setOnClickListener(this);
		performance = (RadioButton) findViewById(R.id.main_screen_performance);
		performance.setOnClickListener(this);
		contactbook = (RadioButton) findViewById(R.id.main_screen_book);
		contactbook.setOnClickListener(this);
		coauditing = (RadioButton) findViewById(R.id.main_screen_co_auditing);
		coauditing.setOnClickListener(this);
		imageButton = (RectXView) findViewById(R.id.imageButton);
		View.OnClickListener addClient = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				getOperation().forward(AddNewClientActivity.class);
			}
		};
		imageButton.setOnClickListener(addClient);

		// Clears the tabs declared in the layout so only enabled buttons are re-added, in the
		// order the server list gives.
		radioGroup.removeAllViews();
		int index = 0;
		boolean showNew = true;
		for (MainButtonVO mainButtonVO : model.getState().mainButtonVOList) {
			// Recorded before the increment, so an enabled item maps to its own pager position; a
			// disabled item gets the position the next enabled item will take.
			actionMap.put(mainButtonVO.action, index);
			switch (mainButtonVO.action) {
				case "myexpand": {
					myexpand.setEnabled(mainButtonVO.enable);
					if (mainButtonVO.enable) {
						mainFragments.add(MyExpandFragment.newInstance());
						buttons[index] = myexpand;
						index++;
						radioGroup.addView(myexpand);
						myexpand.setTag(mainButtonVO);
						myexpand.setText(mainButtonVO.title);
						myexpand.setVisibility(View.VISIBLE);
					} else {
						disablebuttons.add(myexpand);
					}
					break;
				}
				case "performance": {
					performance.setEnabled(mainButtonVO.enable);
					if (mainButtonVO.enable) {
						mainFragments.add(PerformanceFragment.newInstance());
						buttons[index] = performance;
						index++;
						radioGroup.addView(performance);
						performance.setTag(mainButtonVO);
						performance.setText(mainButtonVO.title);
						performance.setVisibility(View.VISIBLE);
					} else {
						disablebuttons.add(performance);
					}
					break;
				}
				case "contactbook": {
					contactbook.setEnabled(mainButtonVO.enable);
					if (mainButtonVO.enable) {
						mainFragments.add(PhoneListFragment.newInstance());
						buttons[index] = contactbook;
						index++;
						radioGroup.addView(contactbook);
						contactbook.setTag(mainButtonVO);
						contactbook.setText(mainButtonVO.title);
						contactbook.setVisibility(View.VISIBLE);
					} else {
						disablebuttons.add(contactbook);
					}
					break;
				}
				case "co_auditing": {
					coauditing.setEnabled(mainButtonVO.enable);
					// Any co_auditing entry, enabled or not, turns off the add-client button, the
					// addNew view and the update popup.
					showNew = false;
					if (mainButtonVO.enable) {
						mainFragments.add(CoauditingFragment.newInstance(mainButtonVO.id));
						buttons[index] = coauditing;
						index++;
						radioGroup.addView(coauditing);
						coauditing.setTag(mainButtonVO);
						coauditing.setText(mainButtonVO.title);
						coauditing.setVisibility(View.VISIBLE);
					} else {
						disablebuttons.add(coauditing);
					}
					break;
				}
			}
		}
		navigationView.getHeaderView(0).findViewById(R.id.name).setVisibility(View.GONE);
		if (showNew) {
			// The add button goes mid-bar: with three enabled tabs index is 3 and 3 / 2 = 1, so it
			// sits after the first tab; with two it also lands at position 1.
			radioGroup.addView(imageButton, index / 2);
			imageButton.setVisibility(View.VISIBLE);
		}
		if (showNew) {
			// The empty click listener makes the overlay consume taps so they do not reach the
			// views beneath it.
			final View popup_main_layout = findViewById(R.id.popup_main_layout);
			popup_main_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
				}
			});
			//设置layout界面元素监听器
			findViewById(R.id.btn_gons).setOnClickListener(new View.OnClickListener() {
				// Dismissing saves the current version code under the "login" preferences, so the
				// popup stays hidden until the version code rises.
				public void onClick(final View v) {
					popup_main_layout.setVisibility(View.GONE);
					Map<String, Integer> map = new HashMap<String, Integer>();
					map.put("VersionCode", Constant.getVersionCode(getContext()));
					ToolFile.writeShrePerface(getContext(), "login", map);
				}
			});
			// Example: nothing stored shows the popup; stored 5 with current 6 shows it; stored 6
			// with current 6 hides it.
			Map<String, ?> map = ToolFile.readShrePerface(getContext(), "login");
			if (map.get("VersionCode") == null) {
				popup_main_layout.setVisibility(View.VISIBLE);
			} else {
				int code = Integer.parseInt(map.get("VersionCode").toString());
				if (code < Constant.getVersionCode(getContext())) {
					popup_main_layout.setVisibility(View.VISIBLE);
				} else {
					popup_main_layout.setVisibility(View.GONE);
				}
			}
		}
		navigationView.getMenu().findItem(R.id.nav_over).setVisible(false);
		if (addNew != null) {
			addNew.setVisibility(showNew ? View.VISIBLE : View.INVISIBLE);
			addNew.setOnClickListener(addClient);
		}
		// Skipped when no tab is enabled, since buttons[0] would then be null; the adapter is
		// notified because the list it holds was filled in place.
		if (mainFragments.size() > 0) {
			viewPager.getAdapter().notifyDataSetChanged();
			radioGroup.check(buttons[0].getId());
			lastButton = buttons[0];
			mainFragment = mainFragments.get(0);
			viewPager.setCurrentItem(0);
		}
	}
	@Override
	public void initView(final View view) {
		// Created before the adapter so both share this list; initMainButton appends to it later.
		mainFragments = new ArrayList<>();
		drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		drawer.setFitsSystemWindows(false);
		drawer.setClipToPadding(false);
		viewPager = (ViewPager) view.findViewById(R.id.main_screen_pager);
		viewPager.setAdapter(new MainPagerAdapter(mainFragments));
		// A limit of 5 exceeds the four possible pages, so every page stays alive once built.
		viewPager.setOffscreenPageLimit(5);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
				// Keeps the current page and the checked tab in step with swipes; buttons has an
				// entry for every position below the page count.
				mainFragment = mainFragments.get(position);
				radioGroup.check(buttons[position].getId());
			}

			@Override
			public void onPageScrollStateChanged(final int state) {

			}
		});
		// Found through the activity rather than the passed view.
		radioGroup = (RadioGroup) findViewById(R.id.main_screen_nav);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		disableToolBar();
		findViewById(R.id.newscreen_logo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!drawer.isDrawerOpen(GravityCompat.START)) {
					drawer.openDrawer(GravityCompat.START, true);
				} else {
					drawer.closeDrawer(GravityCompat.START, true);
				}
			}
		});
		name = (TextView) findViewById(R.id.newscreen_name);
		company = (TextView) findViewById(R.id.newscreen_company);
		addNew = findViewById(R.id.newscreen_add);
		newMission = findViewById(R.id.newscreen_newmission);
		newMission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				getOperation().forward(NewMissionsActivity.class);
			}
		});
		missionNum = (TextView) findViewById(R.id.newscreen_newmission_num);
	}
	@Override
	public void doBusiness(final Context mContext) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("platform", "android");
		map.put("userId", MApplication.gainData("userId"));
		// The response arrives in the callback as "query"; the count request is sent right after
		// and answers as "getCount".
		model.requestData(map);
		model.getNewmissionsCount();
	}

	@Override
	public void resume() {
		// Header texts are reset on each resume so changes to Config or the stored finance account
		// show after returning.
		if (navigationView != null && navigationView.getHeaderView(0) != null) {
			//公司名称
			company.setText(Config.COMPANYID_HOME);
			//姓名
			name.setText(Config.NAME);
			((TextView) (navigationView.getHeaderView(0).findViewById(R.id.name))).setText(Config.COMPANYID_HOME);
			//姓名
			((TextView) (navigationView.getHeaderView(0).findViewById(R.id.zi_name))).setText(Config.NAME);
			//金融账户
			if (MApplication.gainData("mFinanceAccount") != null) {
				((TextView) (navigationView.getHeaderView(0).findViewById(R.id.phone))).setText(MApplication.gainData("mFinanceAccount"));
			} else {
				((TextView) (navigationView.getHeaderView(0).findViewById(R.id.phone))).setText("未绑定金融账户");
			}
		}
		if (mainFragment != null) {
			mainFragment.refresh();
		}
	}
	@Override
	public void destroy() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Unlisted menu ids are passed on as "type" to AccountSecondaryActivity; finacial_account does
	 * nothing, and returning true marks every item as handled.
	 */
	@Override
	public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.account: {
				getOperation().forward(AccountActivity.class);
				break;
			}
			case R.id.finacial_account: {
				break;
			}
			case R.id.settings: {
				getOperation().forward(SettingsActivity.class);
				break;
			}
			case R.id.nav_qeit: {
				MApplication.logOut(this);
				break;
			}
			default: {
				gotoModify(item.getItemId());
				break;
			}
		}
		return true;
	}
	/**
	 * The parameter is queued on the operation before forward starts the activity.
	 */
	private void gotoModify(final int id) {
		getOperation().addParameter("type", id);
		getOperation().forward(AccountSecondaryActivity.class);
	}

	@Override
	public void onClick(final View v) {
		// Only tab buttons carry a MainButtonVO tag; the add button has its own listener, so other
		// views fall through.
		if (v.getTag() != null && (v.getTag() instanceof MainButtonVO)) {
			MainButtonVO mainButtonVO = (MainButtonVO) v.getTag();
			if (!mainButtonVO.enable) {
				MApplication.getToast().showInfoToast(mainButtonVO.message);
				if (lastButton != null) {
					lastButton.setChecked(true);
				}
			} else {
				// A tapped enabled tab jumps the pager to the position recorded in actionMap,
				// animating the scroll.
				int position = actionMap.get(mainButtonVO.action);
				viewPager.setCurrentItem(position, true);
				if (v instanceof RadioButton) {
					lastButton = (RadioButton) v;
				}
			}
		}
	}

	/**
	 * Reads the activity's shared list on each call, so counts and items follow whatever
	 * initMainButton has added; a null list counts as zero pages.
	 */
	private class MainPagerAdapter extends FragmentPagerAdapter {
		private List<MainFragment> mainFragments;
		public MainPagerAdapter(final List<MainFragment> fragments) {
			super(NewScreenActivity.this.getSupportFragmentManager());
			mainFragments = fragments;
		}

		@Override
		public int getCount() {
			return mainFragments == null ? 0 : mainFragments.size();
		}

		@Override
		public Fragment getItem(final int position) {
			return mainFragments.get(position).getFragment();
		}
	}
}
