package unnamed

import java.io.File
import java.io.IOException

/** A downloaded [file] whose bytes don't give the checksum its entry declares ([expected]). */
class ChecksumMismatchException(val file: File, val expected: String) :
    IOException("Контрольная сумма файла не совпадает: ${file.name}")
