package com.jalbetro.alcaldiadeelcerrito;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class Inicial extends AppCompatActivity {

    Button btnIngresar;
    /**
     * Link icons that onCreate enables or disables together with btnIngresar, so all four always
     * share one state.
     */
    ImageView ivTwitterInicio, ivFacebookInicio, ivPortalInicio;
    TextView tvCopyright;
    Calendar cal;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicial);

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip this request; 101 is the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) { // Android 13 or above and notification permission not granted

            ActivityCompat.requestPermissions(this,  new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);

        }

        // Both helpers run on every onCreate and their boolean results are not used here; each
        // issues its own permission request when its permission is missing.
        isNotificationPermissionGranted(); // check notification permission on app start
        isStoragePermissionGranted(); // check storage permission on app start

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        btnIngresar = findViewById(R.id.btnIngresar);

        ivTwitterInicio = findViewById(R.id.ivTwitterInicio);
        ivFacebookInicio = findViewById(R.id.ivFacebookInicio);
        ivPortalInicio = findViewById(R.id.ivPortalInicio);

        tvCopyright = findViewById(R.id.tvCopyright);

        // The year comes from the device clock in the default time zone, so the text follows
        // whatever year the device reports.
        cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        tvCopyright.setText("Copyright "+year);

        //Deshabilitar botones si no hay conexión a internet.
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        //mWifi es una red
        if(connectivityManager.getActiveNetworkInfo()!=null){
            // A non-null active network only means some network exists; the Wi-Fi and mobile
            // lookups below decide whether the controls are enabled.
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo moviles = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Un dispositivo sin WiFi o sin datos móviles devuelve null para esa red
            boolean wifiConectado = mWifi != null && mWifi.isConnected();
            boolean movilConectado = moviles != null && moviles.isConnected();
            // If the active network is neither Wi-Fi nor mobile, for example Ethernet, neither
            // branch runs and the controls keep the enabled state from the layout.
            if (wifiConectado || movilConectado) {
                btnIngresar.setEnabled(true);
                ivTwitterInicio.setEnabled(true);
                ivFacebookInicio.setEnabled(true);
                ivPortalInicio.setEnabled(true);
            }
        }else{
            // With no active network at all, the user is told to reconnect and all four controls
            // are disabled; nothing else in this class enables them again, so the screen has to be
            // created again.
            Toast.makeText(this, "No se detecta conexión a internet, revise su conexión e ingrese nuevamente", Toast.LENGTH_LONG).show();
            btnIngresar.setEnabled(false);
            ivTwitterInicio.setEnabled(false);
            ivFacebookInicio.setEnabled(false);
            ivPortalInicio.setEnabled(false);
        }
    }

    /**
     * Layout onClick handler: the View parameter is required for the framework to find it by name.
     */
    public void IngresarMain(View view){
        startActivity(new Intent(Inicial.this, MainActivity.class));

    }

    /**
     * Hands the page to whatever external app handles VIEW for a browsable https URI;
     * startActivity throws ActivityNotFoundException if no app can handle it.
     */
    public void FacebookInicio(View view){
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse("https://www.facebook.com/AlcaldiaElCerrito/"));
        startActivity(browserIntent);
    }

    /**
     * Unlike FacebookInicio, this keeps the page inside the app by passing its address to Canales
     * under the "urlCanal" key.
     */
    public void TwitterInicio(View view){
        Intent intent = new Intent(Inicial.this,Canales.class);
        intent.putExtra("urlCanal","https://twitter.com/MPIOELCERRITO");
        startActivity(intent);
    }

    public void PortalInicio(View view){
        Intent intent = new Intent(Inicial.this,Canales.class);
        intent.putExtra("urlCanal","https://www.elcerrito-valle.gov.co/Paginas/default.aspx");
        startActivity(intent);
    }

    public void DashboardInicio(View view){
        startActivity(new Intent(Inicial.this, Dashboard.class));
    }

    /**
     * Returns true only when the permission is held. Otherwise it either shows a short rationale
     * toast, when the system says the user declined before, or issues a new request with code 101;
     * both paths return false at once because the user's answer arrives asynchronously.
     */
    public boolean isNotificationPermissionGranted() {

        if (ContextCompat.checkSelfPermission(Inicial.this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.POST_NOTIFICATIONS)) {

                // show a message explaining why the permission is needed
                Toast.makeText(this, "This app needs notification permission to send alerts", Toast.LENGTH_SHORT).show();


            } else {
                // request permission
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
            return false;
        }
    }

    public boolean isStoragePermissionGranted() {

        // From API 23 storage is a runtime permission: if it is missing, a request with code 1 is
        // issued and false is returned right away, before the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(Inicial.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                ActivityCompat.requestPermissions(Inicial.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, moveTaskToBack(true) sends the whole task to the
        // background even when this activity is not its root.
        moveTaskToBack(true);
    }
}
