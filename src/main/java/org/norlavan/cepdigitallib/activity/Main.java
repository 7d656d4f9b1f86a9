/*
 * Hosts three main screens in a TabHost whose tabs carry only indicators; the visible content of
 * each tab is a support-library fragment swapped in and out of the realtabcontent container.
 * setupTabs builds the tabs and a tag-to-TabInfo map. onTabChanged uses that map to detach the
 * current fragment and to add or reattach the chosen one. The selected tab tag is saved with the
 * instance state and restored in onCreate, which also requests an account sync and registers a
 * connectivity receiver that onDestroy unregisters.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashMap;

import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.AccountSynchronizer;
import org.norlavan.cepdigitallib.common.NetworkStatus;
import org.norlavan.cepdigitallib.fragment.LibraryFragment;
import org.norlavan.cepdigitallib.fragment.MoreTitlesFragment;
import org.norlavan.cepdigitallib.products.ProductListFragment;

public class Main extends DigitLibActivity implements TabHost.OnTabChangeListener {

	private TabHost tabHost;
    /**
     * Keyed by TabInfo.tag, which must equal the TabSpec tag built in addTab (tab name plus
     * "Tab"), because onTabChanged looks up the tag that TabHost reports.
     */
    private HashMap<String, TabInfo> tabInfoMap = new HashMap<String, TabInfo>();
	/**
	 * Null until the first onTabChanged call; after that, the tab whose fragment is attached, or
	 * null if a tag missing from the map was selected.
	 */
	private TabInfo currentTab = null;
	private LinearLayout networkInfoLayout;
	private ConnectivityReceiver connectivityReceiver;
	
	private void setupTabs(Bundle savedInstanceState) {
	    this.tabHost = (TabHost)findViewById(android.R.id.tabhost);
	    this.tabHost.setup();
	    
	    TabInfo tabInfo;
        // The tag here matches addTab's naming: "New Releases" plus "Tab" gives "New ReleasesTab".
        tabInfo = new TabInfo("New ReleasesTab", ProductListFragment.class,savedInstanceState);
	    addTab(this,this.tabHost, "New Releases",R.drawable.new_release_tab_icon,tabInfo);
        this.tabInfoMap.put(tabInfo.tag,tabInfo);
        
        tabInfo = new TabInfo("More TitlesTab", MoreTitlesFragment.class,savedInstanceState);
	    addTab(this,this.tabHost, "More Titles",R.drawable.category_tab_icon,tabInfo);
        this.tabInfoMap.put(tabInfo.tag,tabInfo);
        
         tabInfo = new TabInfo("LibraryTab", LibraryFragment.class,savedInstanceState);
	    addTab(this,this.tabHost, "Library",R.drawable.library_tab_icon,tabInfo);
        this.tabInfoMap.put(tabInfo.tag,tabInfo); 
        
	    // Manage tab changes
	    this.tabHost.setOnTabChangedListener(this);
        
 	    // TabHost made the first added tab current while no listener was set, so it never reported
 	    // that selection; calling the handler directly attaches its fragment.
 	    this.onTabChanged("New ReleasesTab");    
	}
	
	/**
	 * Adds one tab whose content view comes from EmptyTabContentFactory, with the inflated
	 * tab_indicator layout showing the given title and icon as its indicator. The tag becomes
	 * tabName plus "Tab", so "Library" gives "LibraryTab".
	 */
	private void addTab(Main mainActivity, TabHost tabHost, String tabName, int iconResource, TabInfo tabInfo) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName + "Tab");
        tabSpec.setContent(new EmptyTabContentFactory(mainActivity));
        String tag = tabSpec.getTag();
        
	    // Check to see if we already have a fragment for this tab. If so, detach it.
        tabInfo.fragment = mainActivity.getSupportFragmentManager().findFragmentByTag(tag);
	    // After recreation the fragment manager may already hold a fragment under this tag.
	    // Keeping it in tabInfo lets onTabChanged reattach it instead of creating a second one,
	    // and detaching it keeps it hidden until its tab is chosen.
	    if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
              FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
		      ft.detach(tabInfo.fragment);
		      ft.commit();
              // Runs the detach at once, so it is done before onTabChanged commits its own
              // transaction.
              mainActivity.getSupportFragmentManager().executePendingTransactions();
	    }
        
        TabWidget tabWidget = (TabWidget)findViewById(android.R.id.tabs);
        LayoutInflater inflater = LayoutInflater.from(this);
        View tab = inflater.inflate(R.layout.tab_indicator, tabWidget, false);
        ((TextView)tab.findViewById(R.id.tabTitle)).setText(tabName);
        ((ImageView)tab.findViewById(R.id.tabIcon)).setImageResource(iconResource);
        tabSpec.setIndicator(tab);

        tabHost.addTab(tabSpec);
        
	}
	/**
	 * Records the current network state in NetworkStatus, shows the networkInfo banner when there
	 * is no connected network, and then listens for connectivity broadcasts.
	 */
	private void registerConnectivityReceiver() {
	    ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    
	    if (networkInfo != null && networkInfo.isConnected()) {
	    	NetworkStatus.setNetworkAvailable(true);
		} else {
	    	NetworkStatus.setNetworkAvailable(false);
	    	this.networkInfoLayout.setVisibility(View.VISIBLE);
		}
	    
	    connectivityReceiver = new ConnectivityReceiver(this);
	    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	    this.registerReceiver(connectivityReceiver, filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		
		this.setupTabs(savedInstanceState);
		// Selecting the saved tag fires onTabChanged through the listener, which swaps in that
		// tab's fragment; on a first launch New Releases stays selected.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("mainTab"));
	    }
		
		AccountSynchronizer accountSynchronizer = new AccountSynchronizer(this);
		accountSynchronizer.requestSync();
		
		// Assigned before registerConnectivityReceiver, because that method makes this layout
		// visible when no network is connected.
		this.networkInfoLayout = (LinearLayout)this.findViewById(R.id.networkInfo);
		this.registerConnectivityReceiver();  
		
	}
	
	@Override
	protected void onDestroy() {
	   super.onDestroy();
	   // Pairs with the registerReceiver call made from onCreate.
	   this.unregisterReceiver(this.connectivityReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   // Read back under the same key in onCreate.
	   outState.putString("mainTab", tabHost.getCurrentTabTag()); //save the tab selected
	   super.onSaveInstanceState(outState);
	}

	/**
	 * Selecting the tab that is already current does nothing. Otherwise one transaction detaches
	 * the old fragment and either creates the new one on first use, adding it under its tag, or
	 * reattaches it. Going to Library the first time instantiates LibraryFragment with the TabInfo
	 * arguments, and coming back later reattaches the same instance. A tag missing from the map
	 * yields null, so the old fragment is detached and no fragment is shown.
	 */
	@Override
	public void onTabChanged(String tag) {
		TabInfo newTab = this.tabInfoMap.get(tag); 
		if (this.currentTab != newTab) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
	        if (this.currentTab != null && this.currentTab.fragment != null) {
		      ft.detach(this.currentTab.fragment);
	        }
		           
	        if (newTab != null) {
	            if (newTab.fragment == null) {
		          newTab.fragment = Fragment.instantiate(this, newTab.fragmentClass.getName(), newTab.arguments);
		          ft.add(R.id.realtabcontent,newTab.fragment, newTab.tag);
	            } else {
		          ft.attach(newTab.fragment);
	            }
	        }

	        this.currentTab = newTab;
            ft.commit();
            // Runs the transaction at once so the fragment is in place when this method returns.
            this.getSupportFragmentManager().executePendingTransactions();
		}
	}

}
