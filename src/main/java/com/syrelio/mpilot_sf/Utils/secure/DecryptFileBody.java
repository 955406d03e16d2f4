package com.syrelio.mpilot_sf.Utils.secure;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.application.MPilotApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherInputStream;

import org.apache.http.entity.mime.content.FileBody;

public class DecryptFileBody extends FileBody {

     public static final String TAG = "DecryptFileBody";
     private AppLogging appLogging = AppLogging.getInstance();

     public DecryptFileBody(final File file, final String mimeType) {
          super(file, mimeType);
     }

     public DecryptFileBody(final File file) {
          super(file);
     }

     /**
      * Returns a {@link CipherInputStream} containing the decrypted contents of
      * the wrapped {@link File}, or the plain file stream if the cipher
      * could not be set up.
      * @return See {@link CipherInputStream}.
      * @throws IOException May be thrown by {@link FileInputStream}.
      */
     @Override
     public InputStream getInputStream() throws IOException {
          File file = this.getFile();
          InputStream inputStream = new FileInputStream(file);
          CipherInputStream encryptedInputStream;
          EncryptionUtils encryptionUtils = new EncryptionUtils(MPilotApplication.getSecurityKey());

          try {
               encryptedInputStream = encryptionUtils
                       .getCipherInputStream(inputStream);
               return encryptedInputStream;
          }  catch (Exception e) {
             appLogging.log(DecryptFileBody.class, e);
             inputStream.close();
          }

          return super.getInputStream();
     }

     /**
      * Copies the decrypted data of the wrapped {@link File} to given
      * {@link OutputStream}.
      * @param out An {@link OutputStream} to which data should be written,
      *           this value can't be null.
      * @throws IOException May be thrown by {@link OutputStream}.
      */
     @Override
     public void writeTo(final OutputStream out) throws IOException {
          if (out == null) {
               throw new IllegalArgumentException("Output stream may not be null");
          }
          
          try {
			CipherInputStream  in =(CipherInputStream)getInputStream();
			try {
				byte buffer[] = new byte[4096];
				int l;
				while ((l = in.read(buffer)) != -1) {
					out.write(buffer, 0, l);
				}
				out.flush();
			} 
			catch (Exception e) {
                appLogging.log(DecryptFileBody.class, e);
                throw e instanceof IOException ? (IOException) e : new IOException(e);
			}
			finally {
				if (in != null)
					in.close();
			}
		} 
          catch (Exception e) {
              appLogging.log(DecryptFileBody.class, e);
              throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
          
         
     }
     
     /**
      * Returns the length of the decrypted data in the wrapped {@link File}.
      * This value gets computed by iterating over the whole {@link CipherInputStream}.
      * @return The length of the decrypted data.
      */
     
     @Override
     public long getContentLength() {
    	 long contentLength = super.getContentLength();
          CipherInputStream in=null;
          try {
			in = (CipherInputStream)getInputStream();
			try {
				byte buffer[] = new byte[4096];
				contentLength = 0;
				
				int l;
				while ((l = in.read(buffer)) != -1) {
					contentLength+=l;
				}
				
			} catch (Exception e) {
                appLogging.log(DecryptFileBody.class, e);
			}
			finally {
				if (in != null)
					in.close();
			}
		} catch (Exception e2) {
            appLogging.log(DecryptFileBody.class, e2);
		}
        
          return contentLength;
     }
}
