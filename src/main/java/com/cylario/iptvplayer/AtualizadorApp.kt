package com.cylario.iptvplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Verifica, baixa e dispara a instalação de uma nova versão do APK,
 * consultando `/api/app/versao` na própria API.
 */
class AtualizadorApp(private val context: Context) {

    /** Versão instalada neste aparelho (lida do pacote). */
    fun versaoInstalada(): Int = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: Exception) {
        0
    }

    /**
     * Consulta a API e devolve os dados da nova versão, ou null se não houver
     * atualização mais recente que a instalada ou se a consulta falhar.
     */
    suspend fun verificar(): InfoVersao? = withContext(Dispatchers.IO) {
        try {
            val info = ConfigRemota.consultarApi(context, "/api/app/versao", InfoVersao::class.java)
                ?: return@withContext null
            if (!info.temAtualizacao) return@withContext null
            if (info.versaoCodigo <= versaoInstalada()) null else info
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Baixa o APK para o cache do app, reportando o progresso (0f..1f).
     * Envia o header X-App-Token. Retorna o arquivo baixado, ou null em erro.
     */
    suspend fun baixarApk(info: InfoVersao, token: String, aoProgredir: (Float) -> Unit): File? =
        withContext(Dispatchers.IO) {
            var conexao: HttpURLConnection? = null
            try {
                val destino = File(context.cacheDir, "atualizacao.apk")
                if (destino.exists()) destino.delete()

                conexao = (URL(info.apkUrl).openConnection() as HttpURLConnection).apply {
                    setRequestProperty("X-App-Token", token)
                    connectTimeout = 15000
                    readTimeout = 30000
                    connect()
                }
                if (conexao.responseCode != 200) return@withContext null

                val total = conexao.contentLength.toLong()
                conexao.inputStream.use { entrada ->
                    FileOutputStream(destino).use { saida ->
                        val buffer = ByteArray(8 * 1024)
                        var lido: Int
                        var acumulado = 0L
                        while (entrada.read(buffer).also { lido = it } != -1) {
                            saida.write(buffer, 0, lido)
                            acumulado += lido
                            if (total > 0) aoProgredir((acumulado.toFloat() / total).coerceIn(0f, 1f))
                        }
                    }
                }
                aoProgredir(1f)
                destino
            } catch (e: Exception) {
                null
            } finally {
                conexao?.disconnect()
            }
        }

    /**
     * Abre o instalador do Android para o [apk]. Requer a permissão
     * "instalar apps desconhecidos" e o FileProvider configurado.
     * Retorna null se iniciou a instalação, ou uma mensagem para o usuário se
     * precisar liberar a permissão do aparelho ou se o instalador não abrir.
     */
    fun instalar(apk: File): String? {
        // Android 8+: precisa permitir "instalar apps desconhecidos" para este app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !context.packageManager.canRequestPackageInstalls()
        ) {
            try {
                context.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${context.packageName}")
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Exception) { }
            return "Ative a permissão de instalar apps desconhecidos e toque em atualizar novamente."
        }

        return try {
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apk
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            context.startActivity(intent)
            null
        } catch (e: Exception) {
            "Não foi possível abrir o instalador. Verifique se o FileProvider está configurado. (${e.message})"
        }
    }
}
