package lmf.es.mi_medico;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Pantalla de busqueda: tres pestañas (buscar, lista y mapa) sobre un ViewPager.
 */
public class TabMain extends SherlockFragmentActivity {

	ViewPager mPager;
	ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);

		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mPager = (ViewPager) findViewById(R.id.pager);
		// Las tres pestañas viven a la vez: Tab3_Mapa escucha el bus cuando Tab1 busca
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(new Tab_FragmentPagerAdapter(getSupportFragmentManager()));
		// Al deslizar cambia la pestaña seleccionada
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mActionBar.setSelectedNavigationItem(position);
			}
		});

		// Al pulsar una pestaña cambia la pagina
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			public void onTabSelected(Tab tab, FragmentTransaction ft) {
				mPager.setCurrentItem(tab.getPosition());
			}

			public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			}

			public void onTabReselected(Tab tab, FragmentTransaction ft) {
			}
		};
		mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_buscar).setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_lista).setTabListener(tabListener));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_mapa).setTabListener(tabListener));
	}

	public void finalizar() {
		finish();
	}

	public void selecionarTab2() {
		mActionBar.setSelectedNavigationItem(1);
	}
}
