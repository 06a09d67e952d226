/*
 * Stand-in for the municipality's API, for runs and tests on this machine: one small HTTP server
 * for both hosts that the app names (the API host and the login/contribuyente host). The app
 * reaches it through the JVM's proxy setting (http.proxyHost/http.proxyPort = 127.0.0.1 and this
 * server's port); it routes by the path of the absolute URL. It works from the data files in
 * stubs/data and keeps what it is sent in memory: taxpayers, PQRDs numbered in sequence and
 * transactions. The payment gateway behind CrearTransaccion is not rebuilt: the URL it returns
 * stays unpaid.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiServer {
    static final String API = "http://api.example/api/";
    private static ApiServer instance;

    private final JsonArray cuentas, facturas;
    private final JsonObject listas;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger tickets = new AtomicInteger();
    public final List<JsonObject> contribuyentes = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> pqrds = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> transacciones = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized ApiServer start() throws IOException {
        if (instance == null) {
            instance = new ApiServer(Paths.get("stubs/data"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        return instance;
    }

    private ApiServer(Path datos) throws IOException {
        cuentas = leer(datos.resolve("cuentas.json")).getAsJsonArray();
        facturas = leer(datos.resolve("facturas.json")).getAsJsonArray();
        listas = leer(datos.resolve("listas.json")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::atender);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread hilo = new Thread(r, "api-stand-in");
            hilo.setDaemon(true);
            return hilo;
        }));
        server.start();
    }

    private static JsonElement leer(Path archivo) throws IOException {
        return JsonParser.parseString(Files.readString(archivo));
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (ruta.equals("/api/Login/authenticate")) {
                autenticar(intercambio, JsonParser.parseString(cuerpo).getAsJsonObject());
            } else if (ruta.equals("/api/Contribuyente/GuardarContribuyente")) {
                guardarContribuyente(intercambio, JsonParser.parseString(cuerpo).getAsJsonObject());
            } else if (ruta.equals("/api/ImpuestoEntidad/GetImpuestos")) {
                JsonObject respuesta = new JsonObject();
                JsonArray encontradas = buscarFacturas(JsonParser.parseString(cuerpo).getAsJsonObject());
                if (encontradas.size() > 0) {
                    respuesta.add("Informacion", encontradas);
                }
                json(intercambio, 200, respuesta);
            } else if (ruta.equals("/api/ImpuestoEntidad/GetDownloadPDF")) {
                JsonArray encontradas = buscarFacturas(JsonParser.parseString(cuerpo).getAsJsonObject());
                if (encontradas.size() == 0) {
                    json(intercambio, 404, new JsonPrimitive("Sin facturas"));
                } else {
                    String factura = encontradas.get(0).getAsJsonObject().get("Factura").getAsString();
                    json(intercambio, 200, new JsonPrimitive(API + "ImpuestoEntidad/Factura/" + factura + ".pdf"));
                }
            } else if (ruta.startsWith("/api/ImpuestoEntidad/Factura/") && ruta.endsWith(".pdf")) {
                JsonObject factura = factura(ruta.substring(29, ruta.length() - 4));
                if (factura == null) {
                    json(intercambio, 404, new JsonPrimitive("Factura no encontrada"));
                } else {
                    enviar(intercambio, 200, "application/pdf", pdf(factura));
                }
            } else if (ruta.equals("/api/Pasarela/CrearTransaccion")) {
                crearTransaccion(intercambio, JsonParser.parseString(cuerpo).getAsJsonObject());
            } else if (ruta.equals("/api/Secretaria/ListSecretariaEntidad")) {
                json(intercambio, 200, lista(entidad(intercambio), "Secretaria"));
            } else if (ruta.equals("/api/AsuntoInteres/ListAsuntoInteres")) {
                json(intercambio, 200, lista(entidad(intercambio), "AsuntoInteres"));
            } else if (ruta.equals("/api/ClasificacionSolicitud/ListClasificacionSolicitud")) {
                json(intercambio, 200, lista(entidad(intercambio), "ClasificacionSolicitud"));
            } else if (ruta.equals("/api/PQRD/InsertPQRDAnonima")) {
                JsonObject pqrd = JsonParser.parseString(cuerpo).getAsJsonObject();
                String entidad = texto(pqrd, "CodigoEntidad");
                radicar(intercambio, pqrd, !texto(pqrd, "Descripcion").isBlank()
                        && existe(entidad, "Secretaria", "IDSecretaria", texto(pqrd, "idSecretaria"))
                        && existe(entidad, "AsuntoInteres", "ID", texto(pqrd, "idAsuntoInteres"))
                        && existe(entidad, "ClasificacionSolicitud", "ID", texto(pqrd, "idClasificacionSolicitud")));
            } else if (ruta.equals("/api/PQRD/InsertPQRDIdentificacion")) {
                JsonObject pqrd = JsonParser.parseString(cuerpo).getAsJsonObject();
                String entidad = texto(pqrd, "Entidad");
                JsonObject ciudadano = pqrd.has("Ciudadano") ? pqrd.getAsJsonObject("Ciudadano") : new JsonObject();
                radicar(intercambio, pqrd, !texto(pqrd, "Descripcion").isBlank()
                        && !texto(ciudadano, "NumeroIdentificacion").isBlank()
                        && !texto(ciudadano, "PrimerNombre").isBlank()
                        && !texto(ciudadano, "Correo").isBlank()
                        && existe(entidad, "Secretaria", "IDSecretaria", texto(pqrd, "idSecretaria"))
                        && existe(entidad, "AsuntoInteres", "ID", texto(pqrd, "idAsuntoInteresPQRDIdentificacion"))
                        && existe(entidad, "ClasificacionSolicitud", "ID", texto(pqrd, "idClasificacionSolicitudPQRDIdentificacion")));
            } else if (ruta.equals("/Dashboard")) {
                String pagina = "<html><body><h1>Alcaldía de El Cerrito</h1><ul><li>PQRD radicadas: " + pqrds.size()
                        + "</li><li>Contribuyentes registrados: " + contribuyentes.size()
                        + "</li><li>Transacciones creadas: " + transacciones.size() + "</li></ul></body></html>";
                enviar(intercambio, 200, "text/html; charset=utf-8", pagina.getBytes(StandardCharsets.UTF_8));
            } else {
                json(intercambio, 404, new JsonPrimitive("No existe " + ruta));
            }
        } catch (RuntimeException e) {
            json(intercambio, 400, new JsonPrimitive("Solicitud no válida: " + e));
        }
    }

    private void autenticar(HttpExchange intercambio, JsonObject credenciales) throws IOException {
        for (JsonElement cuenta : cuentas) {
            if (cuenta.equals(credenciales)) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                json(intercambio, 200, new JsonPrimitive(token));
                return;
            }
        }
        json(intercambio, 401, new JsonPrimitive("Usuario o contraseña incorrectos"));
    }

    private void guardarContribuyente(HttpExchange intercambio, JsonObject ciudadano) throws IOException {
        String autorizacion = intercambio.getRequestHeaders().getFirst("Authorization");
        if (autorizacion == null || !autorizacion.startsWith("Bearer ") || !tokens.contains(autorizacion.substring(7))) {
            json(intercambio, 401, new JsonPrimitive("Token no válido"));
        } else if (texto(ciudadano, "DocumentoIdentidad").isBlank()) {
            json(intercambio, 400, new JsonPrimitive("Falta el documento de identidad"));
        } else {
            contribuyentes.add(ciudadano);
            json(intercambio, 200, new JsonPrimitive(true));
        }
    }

    /** The invoices of the entity and tax whose field Campo (Documento or Factura) equals Dato. */
    private JsonArray buscarFacturas(JsonObject consulta) {
        JsonArray encontradas = new JsonArray();
        String campo = texto(consulta, "Campo");
        for (JsonElement elemento : facturas) {
            JsonObject factura = elemento.getAsJsonObject();
            if (texto(factura, "CodigoEntidad").equals(texto(consulta, "CodigoEntidad"))
                    && texto(factura, "IDImpuesto").equals(texto(consulta, "Impuesto"))
                    && factura.has(campo) && texto(factura, campo).equals(texto(consulta, "Dato"))) {
                encontradas.add(factura);
            }
        }
        return encontradas;
    }

    private JsonObject factura(String numero) {
        for (JsonElement elemento : facturas) {
            if (texto(elemento.getAsJsonObject(), "Factura").equals(numero)) {
                return elemento.getAsJsonObject();
            }
        }
        return null;
    }

    private void crearTransaccion(HttpExchange intercambio, JsonObject transaccion) throws IOException {
        JsonObject factura = factura(texto(transaccion, "NumeroFactura"));
        if (factura == null || !texto(factura, "CodigoEntidad").equals(texto(transaccion, "CodigoEntidad"))
                || transaccion.get("ValorFactura").getAsDouble() != factura.get("Valor").getAsDouble()
                || transaccion.get("ValorFactura").getAsDouble() <= 0) {
            json(intercambio, 400, new JsonPrimitive("La factura no se puede pagar"));
            return;
        }
        int id;
        synchronized (transacciones) {
            id = transacciones.size() + 1;
            transaccion.addProperty("IdTransaccion", id);
            transaccion.addProperty("Estado", "PENDIENTE");
            transacciones.add(transaccion);
        }
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("URL", "http://api.example/Pasarela/Pago?IdTransaccion=" + id);
        json(intercambio, 200, respuesta);
    }

    private void radicar(HttpExchange intercambio, JsonObject pqrd, boolean completa) throws IOException {
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("Estado", completa);
        if (!completa) {
            respuesta.addProperty("Mensaje", "La solicitud está incompleta");
            json(intercambio, 400, respuesta);
            return;
        }
        String ticket = String.valueOf(tickets.incrementAndGet());
        pqrd.addProperty("Ticket", ticket);
        pqrds.add(pqrd);
        respuesta.addProperty("Ticket", ticket);
        json(intercambio, 200, respuesta);
    }

    private static String entidad(HttpExchange intercambio) {
        String consulta = intercambio.getRequestURI().getRawQuery();
        for (String parametro : consulta == null ? new String[0] : consulta.split("&")) {
            if (parametro.startsWith("CodigoEntidad=")) {
                return URLDecoder.decode(parametro.substring(14), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private JsonArray lista(String entidad, String nombre) {
        return listas.has(entidad) ? listas.getAsJsonObject(entidad).getAsJsonArray(nombre) : new JsonArray();
    }

    private boolean existe(String entidad, String nombre, String claveId, String id) {
        for (JsonElement elemento : lista(entidad, nombre)) {
            if (texto(elemento.getAsJsonObject(), claveId).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String texto(JsonObject objeto, String clave) {
        JsonElement valor = objeto.get(clave);
        return valor == null || valor.isJsonNull() ? "" : valor.getAsString();
    }

    private static byte[] pdf(JsonObject factura) throws IOException {
        try (PDDocument documento = new PDDocument(); ByteArrayOutputStream salida = new ByteArrayOutputStream()) {
            PDPage pagina = new PDPage(PDRectangle.LETTER);
            documento.addPage(pagina);
            try (PDPageContentStream contenido = new PDPageContentStream(documento, pagina)) {
                contenido.beginText();
                contenido.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 16);
                contenido.newLineAtOffset(60, 720);
                contenido.showText(texto(factura, "Entidad") + " - Factura " + texto(factura, "Factura"));
                contenido.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                contenido.setLeading(20);
                for (String clave : new String[] {"Impuesto", "Documento", "Nombre", "Valor", "FechaVencimiento"}) {
                    contenido.newLine();
                    contenido.showText(clave + ": " + texto(factura, clave));
                }
                contenido.endText();
            }
            documento.save(salida);
            return salida.toByteArray();
        }
    }

    private static void json(HttpExchange intercambio, int estado, JsonElement cuerpo) throws IOException {
        enviar(intercambio, estado, "application/json; charset=utf-8", cuerpo.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void enviar(HttpExchange intercambio, int estado, String tipo, byte[] cuerpo) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
