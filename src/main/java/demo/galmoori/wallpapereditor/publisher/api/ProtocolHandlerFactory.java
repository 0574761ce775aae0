/*
 * Keeps one shared handler instance per ProtocolCommand, registered once when the class loads
 * through the private constructor of the singleton. getHandler looks up a command and returns its
 * handler cast to whatever handler type the caller assigns it to. Handlers are reused across all
 * calls, so any state they keep is shared.
 */
package demo.galmoori.wallpapereditor.publisher.api;

import demo.galmoori.wallpapereditor.publisher.api.item.DownloadHandler;
import demo.galmoori.wallpapereditor.publisher.api.item.GenerateUuidHandler;
import demo.galmoori.wallpapereditor.publisher.api.item.GetConfigHandler;
import demo.galmoori.wallpapereditor.publisher.api.item.GetDataFromUuidHandler;
import demo.galmoori.wallpapereditor.publisher.api.item.ModifyToDefaultInfraHandler;
import demo.galmoori.wallpapereditor.publisher.api.item.UploadToDefaultInfraHandler;
import demo.galmoori.wallpapereditor.publisher.api.item.UploadToPhotoInfraHandler;

import java.util.HashMap;

public class ProtocolHandlerFactory {
    // HANDLERS must be initialized before INSTANCE, whose constructor fills it
    private static final HashMap<ProtocolCommand, AbstractCommandHandler> HANDLERS = new HashMap<ProtocolCommand, AbstractCommandHandler>(); 
    private static final ProtocolHandlerFactory INSTANCE = new ProtocolHandlerFactory(); 

    private ProtocolHandlerFactory() {
        // All seven commands are registered; DownloadFromDefaultInfra maps to DownloadHandler.
        HANDLERS.put(ProtocolCommand.GetConfig, new GetConfigHandler());
        HANDLERS.put(ProtocolCommand.UploadToDefaultInfra, new UploadToDefaultInfraHandler());
        HANDLERS.put(ProtocolCommand.ModifyToDefaultInfra, new ModifyToDefaultInfraHandler());
        HANDLERS.put(ProtocolCommand.UploadToPhotoInfra, new UploadToPhotoInfraHandler());
        HANDLERS.put(ProtocolCommand.DownloadFromDefaultInfra, new DownloadHandler()); 
        HANDLERS.put(ProtocolCommand.GetDataFromUuid, new GetDataFromUuidHandler()); 
        HANDLERS.put(ProtocolCommand.GenerateUuid, new GenerateUuidHandler()); 
    }
    
    public static ProtocolHandlerFactory getInstance() {
        return INSTANCE;
    }
    
    /**
     * T is inferred from the caller and isn't checked here, so assigning the result to the wrong
     * handler class fails with a ClassCastException at the call site.
     */
    public <T extends AbstractCommandHandler> T getHandler(ProtocolCommand command) {
        // An unregistered command throws; a null command also fails, with a NullPointerException
        // from toString.
        if (!HANDLERS.containsKey(command)) 
            throw new RuntimeException("invalid handler: " + command.toString()); 
        
        return (T) HANDLERS.get(command);
    }
}
