/*
 * Supplies the three pages of a ViewPager through FragmentPagerAdapter. Position 0 gives
 * Tab1_Buscar, 1 gives Tab2_Lista and 2 gives Tab3_Mapa, and each is created with a Bundle whose
 * current_page holds the one-based page number.
 */
package lmf.es.mi_medico;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class Tab_FragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount reports this value, so the pager asks getItem only for positions 0 to 2.
     */
    final int PAGE_COUNT = 3;
    public Tab_FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 matches no case and returns null.
        Fragment fragment = null;
        Bundle b = new Bundle();
        switch (position) {
            case 0:
               fragment = new Tab1_Buscar();
               // current_page is one-based, so position 0 stores 1.
               b.putInt("current_page", position + 1);
               fragment.setArguments(b);
                break;
            case 1:
                Tab2_Lista FLista = new Tab2_Lista();
                b.putInt("current_page", position + 1);
                FLista.setArguments(b);
                fragment = FLista;
                break;
            case 2:
                Tab3_Mapa FMapa = new Tab3_Mapa();
                b.putInt("current_page", position + 1);
                FMapa.setArguments(b);
                fragment = FMapa;
                break;

        }
        return fragment;
    }
}
