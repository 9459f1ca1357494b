/*
 * Unpacks a .zip archive into a sibling "<path>.dir" directory, writes a "<path>.txt" marker
 * holding the archive's byte length, then deletes the archive. The constructor derives the
 * starting status from which of these three files exist. refreshStatus recomputes it from the
 * files on disk and from the in-memory extractingFlag, which extract raises while unpacking.
 * extract runs its steps in a fixed order and, on any failure, both stores ERROR and a message in
 * the status and error fields and returns them. extractAsync runs extract on a background thread,
 * so callers read those fields instead of a return value.
 */
package ru.elvofen.app.ddd

import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.Locale
import java.util.zip.ZipFile
import ru.elvofen.app.MyApp
import ru.elvofen.app.R

class Extractor3D(path:String)
{
  // STATIC PROPERTIES
  companion object
  {
    // Levels: 0 suppresses the gated logs, above 0 logs failures, and above 1 also logs progress
    // steps; several log calls ignore this level.
    public var verbose: Int = 2;
    // For "/data/m.zip" this gives "/data/m.zip.dir", next to the archive.
    public fun getOutputDir(path: String): String
    {
      return "$path.dir";
    }

    // For "/data/m.zip" this gives "/data/m.zip.txt"; its presence together with the directory is
    // what counts as extracted.
    public fun getOutputTxt(path: String): String
    {
      return "$path.txt";
    }
  }

  enum class Status(val status:Int)
  {
    UNDEFINED(0), NOT_EXTRACTED(1), EXTRACTING(2), EXTRACTED(3), ERROR(4);
  };

  // PROPERTIES
  var error:String ="";
  var status = Status.UNDEFINED; // 0 - undefined, 1 - not extracted, 2 - extracting, 3 - extracted, 4 - error
  /**
   * True only from the point the archive checks pass until extract finishes or fails; while it is
   * set, refreshStatus reports EXTRACTING whatever files exist.
   */
  private var extractingFlag = false;

  // INITIALIZATION
  init
  {
    // path is not stored on the object, so refreshStatus, extract and extractAsync each receive it
    // again as an argument.
    val (newstatus, newerror) = this.refreshStatus(path);
    this.error = newerror;
    this.status = newstatus;
  };

  /**
   * Returns the pair without assigning status or error, so the caller decides whether to store it.
   */
  public fun refreshStatus(path:String):Pair<Status, String>
  {
    val outputTxt = getOutputTxt(path);
    val outputDir = getOutputDir(path);

    // находим архив и временный файл, проверяем их наличие
    val file = File(path); // исходный zip-файл 
    val txtFile = File(outputTxt);
    val dir = File(outputDir);

    val extractingFlag = this.extractingFlag;
    Log.w("--Extractor3D--","--Extractor3D-- getStatus extractingFlag: ${this.extractingFlag}");
    val zipIsNotDeleted = file.exists();
    // A directory without the marker file does not count, so a half-finished unpack reads as not
    // extracted.
    val isExtracted = txtFile.exists() && dir.isDirectory();
    val isExtracting = extractingFlag;

    // Zip, marker and directory all present while idle is exactly what extract leaves behind when
    // its final delete fails.
    if(zipIsNotDeleted && isExtracted && !isExtracting)
    {
      Log.e("--Extractor3D--","--Extractor3D-- getStatus ERROR (zipIsNotDeleted:$zipIsNotDeleted, isExtracted: $isExtracted, !isExtracting: ${!isExtracting}) (Archive file is not removed)");
      return Pair(Status.ERROR, MyApp.self?.applicationContext?.getString(R.string.extract_3d_error_1).toString());
    };

      // Checked before the archive's existence, because the zip is still present during a running
      // unpack and would otherwise read as NOT_EXTRACTED.
      if (isExtracting)                             // extracting
      {
      return Pair(Status.EXTRACTING, "");
      }

    if (zipIsNotDeleted) // not extracted
    {
      // The suffix test is case-sensitive: "m.ZIP" falls into the ERROR branch.
      if (path.endsWith(".zip"))
      {
        return Pair(Status.NOT_EXTRACTED, "");
      } else
      {
        print("--Extractor3D-- getStatus ERROR (Archive file has the wrong extension (it should be only \".zip\") found \"" + file.name + "\")")
        return Pair(Status.ERROR, "" +
                MyApp.self?.applicationContext?.getString(R.string.extract_3d_error_2) + ' ' +
                        MyApp.self?.applicationContext?.getString(R.string.found) + ' ' +
                        "\"${file.name}\"");
      }
    } else if (isExtracted)                       // extracted
    {
      return Pair(Status.EXTRACTED, "");
    }

    // Reached when neither the archive nor a complete output (marker and directory) exists, for
    // example when the path is wrong.
    return Pair(Status.UNDEFINED, "");
  };

  // исходный файл удаляем, файлы извлекаем в каталог "<архив>.dir" рядом с архивом
  public fun extract(path:String, onProgress: ((Double) -> Void)?):Pair<Status, String>
  {
    // Order matters: validate, unpack, write the marker, delete the archive; each later step runs
    // only if the earlier ones succeeded.
    Log.w("--Extractor3D--","--Extractor3D-- extract...");

    this.status = Status.EXTRACTING;
    // Kept false through the early checks so that a missing or misnamed archive never leaves the
    // flag raised.
    this.extractingFlag = false;

    val outputTxt = getOutputTxt(path);
    val outputDir =  getOutputDir(path);

    // находим архив и временный файл, проверяем их наличие
    val file = File(path); // исходный zip-файл

    val txtFile = File(outputTxt);
    val dir = File(outputDir);

    // if zip archive not found
    if (!file.exists())
    {
      this.status = Status.ERROR;
      if(verbose > 0) {
        Log.w("--Extractor3D--", "--Extractor3D-- Archive file not found " + file.name);
      }
      this.error = "${MyApp.self?.applicationContext?.getString(R.string.extract_3d_error_3)}\n\"${file.name}\"";
      return Pair(Status.ERROR, MyApp.self?.applicationContext?.getString(R.string.extract_3d_error_3).toString() + "\n\"" + file.name + "\"");
    }

    // check archive extention (it should be only .zip)
    if(!path.endsWith(".zip"))
    {
      // The same case-sensitive suffix rule as refreshStatus, applied after the existence check.
      this.status = Status.ERROR;
      if(verbose > 0)
      {
        Log.w("--Extractor3D--", "--Extractor3D-- Archive file has the wrong extension (it should be only \".zip\") found \"${file.name}\"");
      }
      this.error = MyApp.self?.applicationContext?.getString(R.string.extract_3d_error_2) + ' ' + MyApp.self?.applicationContext?.getString(R.string.found) + ' ' + "\"${file.name}\"";
      return Pair(Status.ERROR, MyApp.self?.applicationContext?.getString(R.string.extract_3d_error_2) + ' ' + MyApp.self?.applicationContext?.getString(R.string.found) + ' ' + "\"${file.name}\"")
    }

    // ZIP FILE EXISTS

    this.extractingFlag = true;  // ---------------------------------- STARTING -----------------------------------

    if(verbose > 1)
    {
      Log.w("--Extractor3D--","--Extractor3D-- extracting started (file ${file.name} to directory ${dir.name})");
    }

    try
    {
      // ============================================================================================
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        // Below KitKat the streams are closed explicitly; the other branch relies on use to close
        // them.
        val zipFile = ZipFile(file) //  Zip file (archive)

        // parse zip file as Java list
        val zipEntries = zipFile.entries();
        val entriesList = Collections.list(zipEntries);

        // list entries
        for (zipEntry in entriesList) {
          val input = zipFile.getInputStream(zipEntry)
          // With dir "/a/m.zip.dir", entry "../x.obj" resolves to "/a/x.obj" and fails the prefix
          // check. The appended separator also rejects siblings like "/a/m.zip.dir2". The check
          // runs before the _macosx skip, so skipped entries must lie inside the directory too.
          val canonicalPath = File(dir, zipEntry.name).canonicalPath
          val dirCanonicalPath = dir.canonicalPath
          if (!canonicalPath.startsWith(dirCanonicalPath + File.separator)) {
            throw SecurityException("Zip Path Traversal attack")
          }
          // skip macOS metadata folders
          val index = zipEntry.name.lowercase(Locale.getDefault()).indexOf("_macosx/")
          // The lowercased name is searched. "__MACOSX/a.png" gives index 1 and is skipped;
          // "model/a.obj" gives -1 and is extracted. A name starting with "_macosx/" gives 0 and
          // is still extracted.
          if (index <= 0)
          {
            // notice: recursively create the folder entry itself, or the folders above a file
            (if (zipEntry.isDirectory) File(dir, zipEntry.name) else File(dir, zipEntry.name).parentFile).mkdirs();

            if (!zipEntry.isDirectory)
            {
              // An existing file at the same path is overwritten.
              val output = FileOutputStream(File(dir, zipEntry.name))
              input.copyTo(output)
              output.close()
            }
          }
          input.close()
        }
      }
      else
      {
        ZipFile(file).use { zip ->
          val zipEntries = zip.entries();
          val entriesList = Collections.list(zipEntries);

          for(entry in entriesList)
          {
            zip.getInputStream(entry).use { input ->
              val canonicalPath = File(dir, entry.name).canonicalPath
              val dirCanonicalPath = dir.canonicalPath
              if (!canonicalPath.startsWith(dirCanonicalPath + File.separator)) {
                throw SecurityException("Zip Path Traversal attack")
              }
              // skip macOS metadata folders
              val index = entry.name.lowercase(Locale.getDefault()).indexOf("_macosx/")
              // Same skip rule as the pre-KitKat branch.
              if (index <= 0)
              {
                // notice: recursively create the folder entry itself, or the folders above a file
                (if (entry.isDirectory) File(dir, entry.name) else File(dir, entry.name).parentFile).mkdirs();

                if (!entry.isDirectory)
                    FileOutputStream(File(dir, entry.name)).use { output ->
                      input.copyTo(output)
                    }
              }
            }
          }
        }
      }
      // ============================================================================================

    }
    catch(ex:Exception)
    {
      // Any failure lands here, including the SecurityException above. Files already written stay
      // in the directory and no marker exists, so a later refreshStatus reports NOT_EXTRACTED
      // while the zip remains.
      Log.e("--Extractor3D--",ex.localizedMessage);
      this.extractingFlag = false;
      this.status = Status.ERROR;
      if(verbose > 0)
      {
        Log.e("--Extractor3D--","--Extractor3D-- extracting archive error: ${ex.localizedMessage}");
      }
      this.error = ex.localizedMessage;
      return Pair(Status.ERROR, ex.localizedMessage.toString())
    };

    if(verbose > 1)
    {
      Log.w("--Extractor3D--","--Extractor3D-- Create txt file \"${txtFile.canonicalPath}\" (extractingFlag: ${this.extractingFlag})");
    }

    // создаем маркерный файл рядом с архивом
    var errorText = ""
    try
    {
      // Written before the delete because File.length() returns 0 once the archive is gone; a
      // 1048576-byte archive gives the text "1048576".
      txtFile.writeText(file.length().toString());
    }
    catch(ex: Exception)
    {
      errorText = ex.localizedMessage;

      if(verbose > 0)
      {
        Log.e("--Extractor3D--","--Extractor3D-- write txt file error: ${ex.localizedMessage}");
      }

      this.extractingFlag = false;
      this.status = Status.ERROR;
      if (verbose > 0)
      {
        Log.e("--Extractor3D--","--Extractor3D-- Text file override fail (extractingFlag: ${this.extractingFlag})");
      }

      // The stored message carries the flag value, which is already false at this point.
      this.error = errorText + "\n" + "(extractingFlag: ${this.extractingFlag})";
      return  Pair(Status.ERROR, errorText + "\n" + "(extractingFlag: ${this.extractingFlag})")
    }

    if (verbose > 1)
    {
      Log.w("--Extractor3D--","--Extractor3D-- Removing archive \"$file\" (extractingFlag: ${this.extractingFlag})");
    }
    // remove source archive
    try
    {
      // A false return from delete is turned into an exception so it takes the same error path;
      // marker and directory then remain next to the zip, which refreshStatus reports as ERROR.
      if (!file.delete()) throw Exception(MyApp.self?.applicationContext?.getString(R.string.extract_3d_error_1));
    }
    catch(ex: Exception)
    {
      this.extractingFlag = false;
      this.status = Status.ERROR;
      if (verbose > 0)
      {
        Log.w("--Extractor3D--","--Extractor3D-- Removing archive error: ${ex.localizedMessage} {extractingFlag: ${this.extractingFlag})");
      }
      this.error = ex.localizedMessage + ")";
      return Pair(Status.ERROR, ex.localizedMessage + ")")
    }

    Log.w("--Extractor3D--","--Extractor3D-- extract success1 (extractingFlag: ${this.extractingFlag})");

    // Cleared only after the archive is removed, so refreshStatus keeps reporting EXTRACTING until
    // both the marker and the removal are done.
    this.extractingFlag = false;  // ---------------------------------- FINISHED -----------------------------------
    Log.w("--Extractor3D--","--Extractor3D-- extract success2 (extractingFlag: ${this.extractingFlag})");

    this.status = Status.EXTRACTED;

    return Pair(Status.EXTRACTED, "")
  };

  public fun extractAsync(path: String, onProgress: ((Double) -> Void)?)
  {
    // Set before the thread starts so readers of status see EXTRACTING at once. extractingFlag
    // stays false until the thread passes the archive checks, so refreshStatus can report
    // NOT_EXTRACTED in that window.
    this.status = Status.EXTRACTING;
    Log.w("--Extractor3D--","--Extractor3D-- extractAsync...");
  val thread = Thread {
    // The returned pair is dropped; the outcome is visible only through the status and error
    // fields.
    this.extract(path,onProgress)
  }
  thread.priority = 4; // slightly below normal priority (5)
  thread.start();
  }
}
