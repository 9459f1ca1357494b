/*
 * Reads JSON text into an IndexModel from a string, an app asset or a file path. Each entry point
 * builds a Json decoder that skips keys IndexModel does not declare. parse and tryParseFile return
 * null on failure, while parseFileInternalAssets and parseFile pass read and decode exceptions to
 * the caller.
 */
package ru.elvofen.app

import android.content.Context
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import kotlinx.serialization.json.Json

class Model() {
    fun parse(content : String) : IndexModel? {
        try{
            return Json { ignoreUnknownKeys = true }.decodeFromString(IndexModel.serializer(), content)
        }
        catch (e : RuntimeException){
            Log.e("elvofen","json parse error ${e.message}")
            return null
        }
    }

    companion object {
        fun parseIndexModel(content: String) : IndexModel? {
            return Model().parse(content);
        }

        public fun parseFileInternalAssets(file : String,ct:Context) : IndexModel {
            var ins = ct.getAssets().open(file)

            val bo = ByteArrayOutputStream()
            val buf = ByteArray(1024);
            var n=0
            // read returns -1 only at end of stream, and each pass copies at most 1024 bytes; a
            // 2500-byte asset might arrive as 1024, 1024 and 452.
            while(n!= -1){
                n = ins.read(buf);
                if(n>=0)
                    bo.write(buf,0,n);
            }
            val fd =  bo.toString("UTF-8");
            ins.close()

            return Json { ignoreUnknownKeys = true }.decodeFromString(IndexModel.serializer(), fd);
        }

        public fun parseFile(filePath : String) : IndexModel {
            var content :String="";
            var ins = FileInputStream( File(filePath));
            val bo = ByteArrayOutputStream()
            val buf = ByteArray(1024);
            var n=0
            while(n!= -1){
                n = ins.read(buf);
                if(n>=0)
                    bo.write(buf,0,n);
            }
            content = bo.toString("UTF-8");
            bo.close();
            ins.close()
            return Json { ignoreUnknownKeys = true }.decodeFromString(IndexModel.serializer(), content)
        }


        /**
         * Any Exception from parseFile is swallowed, so null covers both a missing file and
         * undecodable content.
         */
        public fun tryParseFile(atPath : String) : IndexModel? {
            var r : IndexModel?=null;
            try{
                r = parseFile(atPath);
            }
            catch(e:Exception){}
            return r;
        }
    }
}
