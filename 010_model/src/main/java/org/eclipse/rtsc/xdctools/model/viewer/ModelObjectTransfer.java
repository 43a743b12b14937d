/*
 * Provides a drag-and-drop transfer type that packs a ModelObject array into bytes and reads those
 * bytes back as qualified name strings. javaToNative writes an element count, then each object's
 * name and package name; nativeToJava reads the same layout and returns a String array rather than
 * ModelObjects. A single shared instance is used, and its type is registered with SWT when the
 * class loads.
 */
package org.eclipse.rtsc.xdctools.model.viewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class ModelObjectTransfer extends ByteArrayTransfer {
    
    /**
     * INSTANCE must be declared before TYPE_NAME, because the type name uses its hash code during
     * static initialization.
     */
    private static final ModelObjectTransfer INSTANCE = new ModelObjectTransfer();
    /**
     * The current time and hash code make the format name differ between runs, so data from
     * another process is not recognized as this type.
     */
    private static final String TYPE_NAME = "ModelObject-transfer-format:" + System.currentTimeMillis() + ":" + INSTANCE.hashCode();//$NON-NLS-1$
    private static final int TYPEID = registerType(TYPE_NAME);
    
    private ModelObjectTransfer() {}
    
    public static ModelObjectTransfer getInstance() {return INSTANCE;}

    protected int[] getTypeIds() {return new int[]{TYPEID};}

    protected String[] getTypeNames() {return new String[]{TYPE_NAME};}

    @Override
    public boolean isSupportedType(TransferData transferData) {
        boolean result = super.isSupportedType(transferData);
        
        return result;
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        
        XDCLogger.Entering(ModelObjectTransfer.this.getClass().getSimpleName(), "javaToNative", new Object[]{object.toString(), transferData.toString()});
        
        if(!(object instanceof ModelObject[]))
            XDCLogger.DebugTrace("Expected instanceof ModelOjbect; Actual data: " + object.getClass());
        else {
            // Byte layout: a 4-byte count, then for each object two writeUTF strings (name, then
            // package name), each with a 2-byte length prefix.
            ModelObject mos[] = (ModelObject[])object;
            try {
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(bytesOut);
                
                dataOut.writeInt(mos.length); // total number of values to be transferred
                for(int i=0; i<mos.length; i++){
                    ModelObject mo = mos[i];
                    // A string whose encoding exceeds 65535 bytes makes writeUTF throw an
                    // IOException; nothing is transferred and the exception is only logged.
                    dataOut.writeUTF(mo.getName()); //TODO add other attributes
                    dataOut.writeUTF(mo.getPkgName());

                }
                // All done with data
                dataOut.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the written bytes.
                bytesOut.close();
                
                // let super transform dataOut into a platform dependent representation
                super.javaToNative(bytesOut.toByteArray() , transferData);

            } catch (IOException e) {
                XDCLogger.LogException(e);
            }
        }
        
        XDCLogger.Exiting(ModelObjectTransfer.this.getClass().getSimpleName(), "javaToNative");
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        
        XDCLogger.Entering(ModelObjectTransfer.this.getClass().getSimpleName(), "nativeToJava",transferData.toString());
        
        byte [] bytes = (byte[])super.nativeToJava(transferData);
        String result[] = null;
        
        if(bytes == null) {
            XDCLogger.DebugTrace("No data to transfer from super.");
        }
        else {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            String tmp;
            try {
                int number_of_elements = in.readInt();
                // only published once all elements have been read
                String names[] = new String[number_of_elements];
                for(int i=0; i<number_of_elements; i++) {
                    String name = in.readUTF();
                    String pkgName = in.readUTF();
                    // For example, name "Foo" with package "a.b" gives "a.b.Foo", while name "a.b"
                    // with package "a.b" gives just "a.b".
                    if (name.equals(pkgName)){
                        tmp = pkgName;
                    }
                    else {
                        tmp = pkgName + "." + name;
                    }
                    names[i] = tmp;
                }
                result = names;
            }catch (Exception e){
                XDCLogger.LogException(e);
            } finally{
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        // result.toString() logs the array's identity string, not its contents.
        XDCLogger.Exiting(ModelObjectTransfer.this.getClass().getSimpleName(), "nativeToJava",null==result?null:result.toString());

        // Returns null when there was no data or reading failed.
        return result;
    }

}
