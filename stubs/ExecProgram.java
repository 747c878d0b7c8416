// The start: does the ENOVIA server's part of "execute program emxPLMDictionaryProgram -method NAME" on the
// stand-ins. Arguments: the schema file of the stand-in server, then the names of the methods to run in turn.
import java.lang.reflect.Method;

import matrix.db.Context;

public class ExecProgram {
	public static void main(String[] args) throws Exception {
		Context context = new Context(args[0]);
		emxPLMDictionaryProgram_mxJPO program = new emxPLMDictionaryProgram_mxJPO(context, new String[0]);
		for (int i = 1; i < args.length; i++) {
			Object result;
			try {
				Method method = emxPLMDictionaryProgram_mxJPO.class.getMethod(args[i], Context.class, String[].class);
				result = method.invoke(program, context, new String[0]);
			} catch (NoSuchMethodException e) {
				result = emxPLMDictionaryProgram_mxJPO.class.getMethod(args[i], Context.class).invoke(null, context);
			}
			System.out.println(args[i] + ": " + (result instanceof byte[] ? new String((byte[]) result) : result));
		}
	}
}
