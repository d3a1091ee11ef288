/*
 * Shows a WebView built in code as the whole content view, loading the URL held in the lmf_url
 * string resource.
 */
package lmf.es.mi_medico;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Muestra la pagina web del autor.
 */
public class Lmf_Webview extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getString(R.string.lmf_url));
	}
}
