/*
 * Shows a taxpayer's pending tax invoices fetched from a remote service, and lets the user
 * download an invoice PDF or start an online payment for one of them. onCreate reads the query
 * from the launching Intent, checks connectivity, then starts two background tasks: one posts the
 * query for the invoice list, which is handed to generateListContent, and one posts the same query
 * for a PDF link kept in linkPDF. generateListContent fills the shared data and lista collections
 * that MyAdapter renders by position, and registers the taxpayer through RegistrarContribuyente.
 * Row buttons then read lista and linkPDF: the PDF button enqueues a DownloadManager download
 * whose completion receiver opens PdfViewer, and the payment button runs Transaction, whose
 * returned URL opens PasarelaPago.
 */
package com.jalbetro.alcaldiadeelcerrito;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RespuestaConsulta extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Filled from the launching Intent's extras in onCreate, and overwritten from the chosen
     * invoice when its payment button is pressed.
     */
    String campoConsulta,datoConsulta, IDImpuestos,impuesto,documento,nombre, linkPDF,base64,facturad;
    /**
     * idmunicipio starts as the app's entity code and is replaced by the row's CodigoEntidad
     * before a payment is requested.
     */
    String referencia, idmunicipio=Utils.CODIGOENTIDAD,valor;
    final String urlPasarela = "http://api.example/api/Pasarela/CrearTransaccion";
    /**
     * One display string per invoice, in the same order as lista; getView uses the same position
     * to index both, so they must stay aligned.
     */
    public ArrayList data = new ArrayList();
    /**
     * The "Informacion" array from the list query; payment reads the raw fields (such as the
     * unformatted Valor) from here rather than from the display text.
     */
    public JSONArray lista;
    JSONObject json_data;
    Calendar cal ;
    private ListView lv_consulta;
    private TextView tvNulo;

    /**
     * fechaHoy is today as yyyy/MM/dd and fechaRecibida the chosen invoice's due date in that same
     * pattern; hoy and fechaVencimiento are their epoch-millisecond forms used by the expiry
     * check.
     */
    String fechaHoy, fechaRecibida;
    long hoy,fechaVencimiento;
    /**
     * Holds the display text of the last row whose PDF or payment button was pressed.
     */
    String datos;


    final String urlAPIData = "http://api.example/api/ImpuestoEntidad/GetImpuestos";
    final String urlAPIFactura = "http://api.example/api/ImpuestoEntidad/GetDownloadPDF";

    String correo;
    String telefono;

    /**
     * Used both in the download description and as the file name inside the public Downloads
     * directory.
     */
    String fileName = "Factura.pdf";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respuesta_consulta);




        lv_consulta = findViewById(R.id.lv_consulta);
        tvNulo = findViewById(R.id.tvNulo);
        // The list stays hidden until generateListContent has built its adapter.
        lv_consulta.setVisibility(View.GONE);


        init();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        cal = Calendar.getInstance();
        // hoy is captured once at creation, so the payment expiry check compares against the
        // moment this screen opened, not the moment of the click.
        hoy = cal.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long is
        // formatted directly.
        fechaHoy = sdf.format(hoy);

        cal.get(Calendar.YEAR);

        // The boolean result is not used here; the call only prompts for storage permission when
        // it is missing.
        isStoragePermissionGranted();





        // IDImpuesto must hold a decimal integer: Integer.parseInt below throws otherwise, the
        // catch swallows it and neither task is started.
        campoConsulta=getIntent().getStringExtra("CampoConsulta");
        datoConsulta=getIntent().getStringExtra("DatoConsulta");
        IDImpuestos=getIntent().getStringExtra("IDImpuesto");
        documento=getIntent().getStringExtra("documento");
        correo=getIntent().getStringExtra("correo");
        telefono= getIntent().getStringExtra("telefono");

        lv_consulta = findViewById(R.id.lv_consulta);
        tvNulo = findViewById(R.id.tvNulo);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all, which leads to the message in the else
        // branch.
        if (activeNetwork != null) { // connected to the internet
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // devices without wifi or mobile data report no network info for that type
            boolean bWifi = wifi != null && wifi.isConnected();
            boolean bMobile = mobile != null && mobile.isConnected();
            // If a network is active but neither Wi-Fi nor mobile reports connected, no task
            // starts and no message is shown.
            if (bWifi == true || bMobile == true) {

                Toast.makeText(this, "PASO 2", Toast.LENGTH_LONG).show();


                try {

                    InvocarServicioObtenerConsulta invocarServicioObtenerConsulta = new InvocarServicioObtenerConsulta();
                    // Arguments are entity code, query value, query field, tax id and an empty
                    // period; with AsyncTask.execute the tasks share one serial executor, so the
                    // PDF-link request starts only after this query's background work ends.
                    invocarServicioObtenerConsulta.execute(Utils.CODIGOENTIDAD,datoConsulta,campoConsulta, String.valueOf(Integer.parseInt(IDImpuestos)),"");

                    InvocarServicioObtenerFactura invocarServicioObtenerFactura = new InvocarServicioObtenerFactura();
                    invocarServicioObtenerFactura.execute(Utils.CODIGOENTIDAD,datoConsulta,campoConsulta, String.valueOf(Integer.parseInt(IDImpuestos)),"");




                }catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else
            Toast.makeText(this,"No se detecta conexión a internet, revise su conexión e ingrese nuevamente",Toast.LENGTH_LONG).show();

    }



    private void init() {
        progressBar = findViewById(R.id.progressBar);
    }


    /**
     * Precondition: linkPDF has been set by InvocarServicioObtenerFactura; the same link is
     * downloaded whichever row's PDF button was pressed.
     */
    public void DescargoPdf(){

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(linkPDF));
        request.setDescription("Descargando archivo " + fileName);
        request.setTitle("Factura");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);

        // Obtener servicio de la descarga y comenzar
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manager.enqueue(request);
        // A new receiver is registered on each call; it unregisters itself when the completion
        // broadcast arrives, so each registration handles one completion.
        registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Posts the same query body as the list task but to the PDF endpoint, and stores the returned
     * link in the shared linkPDF field for DescargoPdf.
     */
    private class InvocarServicioObtenerFactura extends AsyncTask<String, String, String> {

        protected void onPreExecute() {

        }

        protected String doInBackground(String... params) {
            try {

                String idMunicipio = params[0];
                String dato = params[1];
                String campo = params[2];
                int impuesto = Integer.parseInt(params[3]);
                String vigencia = params[4];

                // The period (vigencia) argument is empty as passed from onCreate; Gson serialises
                // the query object as the JSON request body.
                Impuesto.oDatosConsulta oDatosConsulta = new Impuesto.oDatosConsulta(idMunicipio, dato, campo, impuesto, vigencia);
                String json = new Gson().toJson(oDatosConsulta);

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                // Shorter 30-second limits than the list and payment requests, which use 60
                // seconds.
                OkHttpClient clientTimeOut = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30,TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS).build();

                RequestBody body = RequestBody.create(JSON, json);

                okhttp3.Request request = new okhttp3.Request.
                        Builder().url(urlAPIFactura).post(body)

                        .build();

                try {
                    Response response = clientTimeOut.newCall(request).execute();
                    if (response.isSuccessful()) {

                        String result = response.body().string();
                        // The body arrives as a JSON string literal, so stripping double quotes
                        // leaves the bare link; for example a body of "abc" in quotes becomes abc.
                        linkPDF = result.replace("\"", "");
                        if(result.equals(null)){
                            Toast.makeText(RespuestaConsulta.this,"No fue posible generar su factura, comuniquese con la alcaldía municipal",Toast.LENGTH_LONG).show();
                        }else
                            Toast.makeText(RespuestaConsulta.this,"En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.",Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                Toast.makeText(RespuestaConsulta.this, "Error al generar link factura:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // onPostExecute ignores this value; the linkPDF field is what DescargoPdf reads.
            return linkPDF;

        }

        protected void onProgressUpdate(String... values) {

        }

        protected void onPostExecute(String respuesta) {

        }





    }





    /**
     * Posts the query to the list endpoint and passes the raw response text to generateListContent
     * on the UI thread.
     */
    private class InvocarServicioObtenerConsulta extends AsyncTask<String, Void, String> {
        private String resp;


        protected void onPreExecute() {

        }

        protected String doInBackground(String... params) {
            // Stays empty when the call fails or returns a non-success code; new JSONObject("")
            // then throws inside generateListContent, which shows the "Error cargar lista" toast
            // instead of a list.
            String result = "";
            try {
                String idMunicipio = params[0];
                String dato = params[1];
                String campo = params[2];
                int impuesto = Integer.parseInt(params[3]);
                String vigencia = params[4];


                Impuesto.oDatosConsulta oDatosConsulta = new Impuesto.oDatosConsulta(idMunicipio, dato, campo, impuesto, vigencia);
                String json = new Gson().toJson(oDatosConsulta);

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                OkHttpClient clientTimeOut = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60,TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS).build();

                final RequestBody requestBody = RequestBody.create(JSON, json);

                final Request request = new Request.
                        Builder().url(urlAPIData).post(requestBody)

                        .build();

                try {
                    Response response = clientTimeOut.newCall(request).execute();
                    if (response.isSuccessful()) {
                        result = response.body().string();
                    } else
                        runOnUiThread(() -> Toast.makeText(RespuestaConsulta.this,"En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.",Toast.LENGTH_LONG).show());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                Toast.makeText(RespuestaConsulta.this, "Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return result;

        }

        protected void onPostExecute(String respuesta) {


            // onPostExecute runs on the UI thread, which lets generateListContent update the views
            // directly.
            generateListContent(respuesta);


        }





    }

    /**
     * Parses the list response, builds one display string per invoice into data, registers the
     * taxpayer per invoice, and then shows the list or the no-invoices message.
     */
    private void generateListContent(String respuesta) {


        try {
            JSONObject jsonResponse = new JSONObject(respuesta);
            // optJSONArray returns null when the key is missing or not an array, which is treated
            // as "no pending invoices".
            lista = jsonResponse.optJSONArray("Informacion");
            // Formats with the default locale's symbols; in a locale using comma grouping and a
            // period decimal, 1234567.5 becomes 1,234,567.5, and at most two decimals are kept.
            DecimalFormat formatea = new DecimalFormat("###,###.##");


            if(lista == null){
                tvNulo.setText("El documento ingresado no cuenta con facturas pendientes");
                lv_consulta.setVisibility(View.GONE);

                // The progress bar is hidden one second later rather than immediately.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 1000);

            }else
            {
                // Every entry must carry Entidad, Documento, Nombre, Impuesto, Factura, Valor and
                // FechaVencimiento; a missing key throws, abandons the loop at the outer catch,
                // and leaves already added items in data without an adapter being set.
                for (int i = 0; i < lista.length(); i++) {


                    JSONObject json_data = lista.getJSONObject(i);


                    // Valor must parse as a double; a non-numeric value throws
                    // NumberFormatException and ends the whole list build.
                    String valor = formatea.format(Double.parseDouble(json_data.getString("Valor")));


                    String item = "Entidad: " + json_data.getString("Entidad") +
                            "\nDocumento: " + json_data.getString("Documento") +
                            "\nNombre: " + json_data.getString("Nombre") +
                            "\nImpuesto: " + json_data.getString("Impuesto") +
                            "\nNúmero Factura: " + json_data.getString("Factura") +
                            "\nValor: $" + valor +
                            "\nFecha Vencimiento: " + json_data.getString("FechaVencimiento");

                    // Appended in lista order, which keeps data position i matching lista entry i.
                    data.add(item);


                    try {

                        RegistrarContribuyente logeo = new RegistrarContribuyente();
                        String identificacion = json_data.getString("Documento");
                        String Nombrei = json_data.getString("Nombre");
                        String email = correo;
                        String telefono1 = telefono;
                        // tipoId is fixed to "CC", so doc always ends up "1" here.
                        String tipoId = "CC";
                        String doc="";
                        if (tipoId=="CE")
                            doc="3";
                        else if (tipoId == "NIT")
                        {
                            doc="2";
                        }else doc="1";
                        // Arguments follow RegistrarContribuyente's order: id type, id number,
                        // four empty fields (city, neighbourhood, stratum, taxpayer type), name,
                        // entity, email, phone and an empty address; N invoices queue N
                        // registrations.
                        logeo.execute(doc,identificacion,"","","","",Nombrei,Utils.CODIGOENTIDAD,email,telefono1,"");
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }


                }

                // The adapter keeps a reference to the same data list rather than a snapshot.
                MyAdapter adapter = new MyAdapter(RespuestaConsulta.this, R.layout.lista, data);
                lv_consulta.setAdapter(adapter);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 1000);
                // Shown immediately while the progress bar is still visible for up to one more
                // second.
                lv_consulta.setVisibility(View.VISIBLE);


            }

        } catch (Exception ex) {
            Toast.makeText(RespuestaConsulta.this,"Error cargar lista"+ex.getMessage(),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Below API 23 storage permissions are granted at install, so it returns true; on newer
     * versions it checks read and write but requests only write, with request code 1.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {

            return true;
        }
    }


    /**
     * Renders each invoice string in a row with a PDF button and a payment button; item ids are
     * simply the row positions.
     */
    public class MyAdapter extends BaseAdapter implements Serializable {

        private Context context;
        private int layout;
        private List<String> data;

        public MyAdapter(Context context, int layout, List<String> data) {
            this.context = context;
            this.layout = layout;
            this.data = data;
        }




        @Override
        public int getCount() {
            return data.size();
        }



        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }



        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // The passed view is overwritten on the next line, so a fresh row is inflated on every
            // call and none is reused.
            View v = view;

            v = LayoutInflater.from(context).inflate(R.layout.lista, null);
            final ViewHolder holder = new ViewHolder();
            holder.dataTextView = v.findViewById(R.id.tvData);
            holder.pdfImageView = v.findViewById(R.id.btnPdf);
            holder.pseImageView = v.findViewById(R.id.btnPse);

            // Reset on every getView call to the same listener, which toasts the tapped row's
            // text.
            lv_consulta.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Toast.makeText(RespuestaConsulta.this, (String)data.get(position), Toast.LENGTH_LONG).show();
                }
            });



            // Captures position i; shows the progress bar, which the download receiver hides when
            // the download completes.
            holder.pdfImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datos = (String) data.get(i);
                    progressBar.setVisibility(View.VISIBLE);
                    Toast.makeText(RespuestaConsulta.this, "Descargando factura... por favor espere", Toast.LENGTH_LONG).show();
                    DescargoPdf();



                }
            });

            holder.pseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datos = (String) data.get(i);

                    try {
                        // Reads lista at the same position as the row, relying on data and lista
                        // being aligned.
                        JSONObject json_data = lista.getJSONObject(i);
                        documento=json_data.getString("Documento");
                        facturad=json_data.getString("Factura");
                        nombre=json_data.getString("Nombre");
                        impuesto= json_data.getString("Impuesto");
                        valor= json_data.getString("Valor");
                        referencia = json_data.getString("Factura");
                        idmunicipio=json_data.getString("CodigoEntidad");
                        fechaRecibida= json_data.getString("FechaVencimiento");
                        // The due date must match yyyy/MM/dd; on a parse error fechaVencimiento
                        // keeps its previous value, initially 0, which makes the expiry test below
                        // true unless the date strings are equal.
                        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
                        try {
                            Date d = f.parse(fechaRecibida);
                            fechaVencimiento = d.getTime();
                        } catch (ParseException e) {
                            System.out.println(e);
                        }



                        try{

                            String nro_identificacion=documento;
                            String Nombre=nombre;
                            String email = correo;
                            String telefono1 = telefono;
                            int tipoImpuesto=1;
                            // Predial maps to 1, Industria y Comercio to 2, and any other tax name
                            // stays 1.
                            if (impuesto.equals("Impuesto Predial Unificado"))
                                tipoImpuesto = 1;
                            else if (impuesto.equals("Impuesto Industria y Comercio"))
                                tipoImpuesto = 2;
                            String tipoImpuestoString= String.valueOf(tipoImpuesto);

                            String idmunicip=idmunicipio;
                            // Grouping commas are removed before parsing, so "1,500.25" becomes
                            // 1500.25.
                            String valorr= valor.replace(",","");
                            float valorFloat = Float.parseFloat(valorr);


                            String referencia=facturad;
                            String tipoId = "CC";
                            String doc="";
                            if (tipoId=="CE")
                                doc="3";
                            else if (tipoId == "NIT")
                            {
                                doc="2";
                            }else doc="1";

                            String desc=facturad;
                            String numFactura=facturad;

                            Double valorFactura = Double.parseDouble(valorr);


                            RegistrarContribuyente logeo = new RegistrarContribuyente();
                            // Registers the taxpayer again, this time with the row's entity code
                            // instead of the app's.
                            logeo.execute(doc,nro_identificacion,"","","","",Nombre,idmunicip,email,telefono1,"");

                            String documentoSpinner = "CC";

                            // Zero or negative amounts are refused before any payment request is
                            // made.
                            if(valorFactura <=0){

                                Toast.makeText(RespuestaConsulta.this,"El valor de su factura no puede ser cancelado, comuniquese con la alcaldía municipal",Toast.LENGTH_LONG).show();

                            }else {
                                // The due date parses to its local midnight, so any moment of the
                                // due day is already greater or equal; the string comparison
                                // exempts that day, allowing payment through the due date and
                                // refusing it from the next day.
                                if(hoy >= fechaVencimiento && !fechaHoy.equals(fechaRecibida) ){
                                    Toast.makeText(RespuestaConsulta.this,"Su factura se encuentra vencida y no es posible realizar el pago",Toast.LENGTH_LONG).show();

                                }
                                else{
                                    // The list stays hidden until Transaction.onPostExecute
                                    // restores it, whatever the outcome.
                                    lv_consulta.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    Transaction transaction = new Transaction();
                                    // Arguments follow Transaction's order; the last two are the
                                    // payment type 2 and a transaction count of 1, passed as
                                    // strings because AsyncTask takes String varargs.
                                    transaction.execute(referencia,numFactura, idmunicip, documentoSpinner, nro_identificacion, Nombre, String.valueOf(valorFactura), String.valueOf(tipoImpuesto), email, telefono1, String.valueOf(2),String.valueOf(1));

                                }



                            }

                        }catch(Exception ex){
                            ex.printStackTrace();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


            // The holder is stored and immediately read back, so holder_fila is the same object as
            // holder.
            v.setTag(holder);

            ViewHolder holder_fila = (ViewHolder)v.getTag();
            String text = (String)data.get(i);
            holder_fila.dataTextView.setText(text);



            return v;
        }

        public class ViewHolder {
            private TextView dataTextView;
            private ImageView pdfImageView;
            private ImageView pseImageView;
        }
    }



    /**
     * Posts one payment request and opens PasarelaPago with the "URL" field of the response;
     * failures only show a message.
     */
    public class Transaction extends AsyncTask <String,Void, String>
    {
        @Override
        protected String doInBackground(String... strings) {


            String referenciaDato = strings[0];
            String numFactura = strings[1];
            String idmunicip=strings[2];
            String tipoDocumento=strings[3];
            String nroDocumento=strings[4];
            String nombreReferencia=strings[5];
            // Values arrive as strings and are parsed back; a non-numeric amount or type throws
            // before the request is built.
            Double valorFactura=Double.parseDouble(strings[6]);
            int tipoImpuesto=Integer.parseInt(strings[7]);
            String emailContacto=strings[8];
            String telefonoContacto=strings[9];
            int TipoPagoContacto=Integer.parseInt(strings[10]);
            int CantidadTransacciones=Integer.parseInt(strings[11]);


            Pasarela.oDataTransactionEntities oDataTransactionEntities = new Pasarela.oDataTransactionEntities(referenciaDato, numFactura,
                    idmunicip, tipoDocumento, nroDocumento, nombreReferencia, valorFactura,
                    tipoImpuesto, emailContacto, telefonoContacto,
                    TipoPagoContacto, CantidadTransacciones);

            String json = new Gson().toJson(oDataTransactionEntities);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient clientTimeOut = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60,TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).build();

            RequestBody body = RequestBody.create(JSON, json);

            okhttp3.Request request = new okhttp3.Request.
                    Builder().url(urlPasarela).post(body)

                    .build();

            try {
                Response response = clientTimeOut.newCall(request).execute();
                if (response.isSuccessful()) {

                    String result = response.body().string();

                    JSONObject jsonResponse = new JSONObject(result);

                    // getString throws if "URL" is absent, which lands in the catch and shows the
                    // error message.
                    String respuesta = jsonResponse.getString("URL");

                    Intent a = new Intent(RespuestaConsulta.this, PasarelaPago.class);
                    a.putExtra("result", respuesta);
                    startActivity(a);

                } else
                    ShowMessage("En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", RespuestaConsulta.this);

            } catch (Exception e) {
                e.printStackTrace();
                ShowMessage("En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", RespuestaConsulta.this);
            }

            // The return value is not used; onPostExecute restores the list on success and on
            // failure alike.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
            lv_consulta.setVisibility(View.VISIBLE);
        }
        /**
         * Runs the toast on the UI thread via runOnUiThread, placed at the top centre of the
         * screen.
         */
        protected void ShowMessage(final String result, final Context app){

            Thread thread = new Thread()
            {
                public void run()
                {
                    RespuestaConsulta.this.runOnUiThread(new Runnable(){
                        public void run(){
                            Toast msg = Toast.makeText(app, result, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                            msg.show();

                        }
                    });
                }
            };
            thread.start();
        }
    }


    /**
     * Handles the completion broadcast registered by DescargoPdf: hides the progress bar, opens
     * PdfViewer and unregisters itself.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
                Toast.makeText(context, "Descarga Completada", Toast.LENGTH_SHORT).show();
                // A zero delay still posts the hide to the main looper's queue, so it runs after
                // onReceive returns.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 0);
                Intent i = new Intent(RespuestaConsulta.this, PdfViewer.class);
                startActivity(i);
                unregisterReceiver(this);
            }
            else{
                Toast.makeText(RespuestaConsulta.this,"En el momento no es posible descargar factura, comuniquese con la alcaldia municipal y reporte el error.",Toast.LENGTH_LONG).show();
            }



        }
    }

    /**
     * Issues a GET to the removal endpoint with base64 as the fileName query value, and on status
     * 200 reads and discards the body.
     */
    private class EliminarFactura extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        private String resp;

        protected void onPreExecute() {

        }

        protected String doInBackground(String... params) {
            try {
                URL  url = new URL("http://api.example/api/ImpuestoEntidad/GetRemovePDF?fileName="+base64);
                urlConnection=(HttpURLConnection) url.openConnection();
                int statusCode = urlConnection.getResponseCode();



                if(statusCode ==  200){

                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    // the response content is read but not used
                    while (r.readLine() != null) {
                    }

                }
                else{
                    Toast.makeText(RespuestaConsulta.this,"Error interno, comuniquese con la alcaldia municipal y reporte el error.",Toast.LENGTH_LONG).show();
                }







            } catch (Exception ex) {
                Toast.makeText(RespuestaConsulta.this, "Error:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Returns the same base64 value it was given, whatever the outcome; onPostExecute
            // ignores it.
            return base64;

        }

        protected void onProgressUpdate(String... values) {
        }

        protected void onPostExecute(String respuesta) {

        }





    }

    /**
     * Two-step save: logs in to obtain a bearer token, then posts the taxpayer record with that
     * token; failures are not reported to the caller.
     */
    public class RegistrarContribuyente extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The first argument must be a decimal id type; here callers pass "1".
            int tipoId = Integer.parseInt(strings[0]);
            String nro_identificacion = strings[1];
            String idCiudad = strings[2];
            String idBarrio = strings[3];
            String idEstrato = strings[4];
            String idTipoContribuyente = strings[5];
            String Nombre = strings[6];
            String entidad = strings[7];
            String correoContacto = strings[8];
            String telefonoContacto = strings[9];
            String direccionContacto = strings[10];



            Contribuyente.DetalleContribuyente DetalleContribuyente = new Contribuyente.DetalleContribuyente(idCiudad, idBarrio, idEstrato, idTipoContribuyente,Nombre);
            Contribuyente.Correo Correo = new Contribuyente.Correo(0,correoContacto);
            Contribuyente.Telefono Telefono = new Contribuyente.Telefono(0,telefonoContacto,0);
            // Each contact list holds one entry with id 0, built from the email, phone and address
            // arguments.
            Contribuyente.Direccion Direccion = new Contribuyente.Direccion(0,direccionContacto, 0);

            ArrayList<Contribuyente.Correo> correoList = new ArrayList<>();
            correoList.add(Correo);

            ArrayList<Contribuyente.Telefono> telefonos = new ArrayList<>();
            telefonos.add(Telefono);

            ArrayList<Contribuyente.Direccion> direcciones = new ArrayList<>();
            direcciones.add(Direccion);

            Contribuyente.Ciudadano Ciudadano = new Contribuyente.Ciudadano(tipoId,nro_identificacion,DetalleContribuyente,entidad,"AppMovil-Usuario",correoList,telefonos,direcciones);

            OkHttpClient clientLogin = new OkHttpClient().newBuilder()
                    .connectTimeout(60,TimeUnit.SECONDS)
                    .writeTimeout(60,TimeUnit.SECONDS)
                    .readTimeout(60,TimeUnit.SECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "{  \"Username\": \"YOUR_USERNAME\",  \"Password\": \"YOUR_PASSWORD\"}");
            Request request = new Request.Builder()
                    .url("http://203.0.113.10:9892/api/Login/authenticate")
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .build();
            try {


                Response responses = clientLogin.newCall(request).execute();
                if (responses.isSuccessful()) {

                    String result = responses.body().string();

                    // The token comes back as a JSON string literal; removing the double quotes
                    // leaves the bare token for the Authorization header.
                    String token = result.replace("\"", "");

                    String json = new Gson().toJson(Ciudadano);

                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .connectTimeout(60,TimeUnit.SECONDS)
                            .writeTimeout(60,TimeUnit.SECONDS)
                            .readTimeout(60,TimeUnit.SECONDS)
                            .build();
                    MediaType mediaTypes = MediaType.parse("application/json");
                    RequestBody bodyGuardar = RequestBody.create(mediaTypes, json);
                    Request requestGuardar = new Request.Builder()
                            .url("http://203.0.113.10:9892/api/Contribuyente/GuardarContribuyente")
                            .method("POST", bodyGuardar)
                            .addHeader("Authorization", "Bearer " + token)
                            .addHeader("Content-Type", "application/json")
                            .build();
                    // The save response is closed without its status being checked.
                    client.newCall(requestGuardar).execute().close();

                } else
                    runOnUiThread(() -> Toast.makeText(RespuestaConsulta.this,"En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.",Toast.LENGTH_LONG).show());

            } catch (Exception ex) {


            }
            // Any exception is swallowed and null is returned, so a failed registration never
            // affects the list or payment flow.
            return null;
        }
    }

    /**
     * Bound to a view click; carries the tax id back so the query screen gets the same IDImpuesto
     * extra.
     */
    public void AtrasRespuestaConsulta(View v){
        Intent atras= new Intent(RespuestaConsulta.this,ConsultaImpuesto.class);
        atras.putExtra("IDImpuesto",IDImpuestos);

        startActivity(atras);


    }
    /**
     * Bound to a view click; starts MainActivity without finishing this activity.
     */
    public void Salir(View v){
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }





    /**
     * super is not called, so this activity is not finished; a new ConsultaImpuesto is started on
     * top instead.
     */
    @Override
    public void onBackPressed() {

        Intent atras= new Intent(RespuestaConsulta.this,ConsultaImpuesto.class);
        atras.putExtra("IDImpuesto",IDImpuestos);

        startActivity(atras);
    }


}
