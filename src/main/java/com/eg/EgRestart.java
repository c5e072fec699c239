/*
 * Toggles the trailing "upload" flag in the install's start_manager.bat. execute first copies the
 * script byte for byte to start_manager1.bat. It then reads that copy line by line and rewrites
 * the original, changing a final "upload 0" to "upload 1" and back, and finally deletes the copy.
 * The original flag links the two steps, so updateFile does nothing unless the copy succeeded.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class EgRestart extends EgConfigInfo
{

		      FileInputStream readFile=null;
		      FileOutputStream writeFile=null;
		      int total;
			  int length;
		      String data;
			  boolean original=false; // set once the whole of conf1 is copied to conf2
		      /**
		       * Static, and reset by every constructor call, so all instances share the latest
		       * paths.
		       */
		      private static String conf1=null;
		      private static String conf2=null;
		      
		      public static void main(String[] args)
		      {
		                 new EgRestart().execute();    	         
		      }
		      
		      public void execute(){
			  this.createDuplicateFile();
			  this.updateFile();  
			  }
			      
			  public EgRestart(){
		      conf1=EgInstallInfo.getInstallDir()+ "\\lib\\start_manager.bat";
		      conf2=EgInstallInfo.getInstallDir()+ "\\lib\\start_manager1.bat";
			  length=0;total=0;
			  }  
			  
			  /**
			   * The buffer size comes from available(), the remaining byte count of the freshly
			   * opened file. If opening the copy fails, the source stream is closed and original
			   * stays false.
			   */
			  public void createDuplicateFile(){
		      try{
		          readFile  = new FileInputStream(conf1);    
				  writeFile = new FileOutputStream(conf2);
			      total     = readFile.available();
		      }
			  catch(IOException e){System.out.println(" Error In File Reading ");try{if(readFile!=null)readFile.close();}catch(IOException ce){}return;}  
		      byte buff[]= new byte[total];   
			  try{
		          readFile.read(buff);
			      writeFile.write(buff);
			      original=true;
			      }
			  catch(IOException e){System.out.println(" Error In File Reading ");}
			  try{readFile.close();writeFile.close();}catch(IOException e){System.out.println("File Close  Error");}
			  }
			   
		      /**
		       * Opening conf1 with FileWriter truncates it at once, which is why this runs only
		       * after the full copy exists in conf2.
		       */
		      public void updateFile(){
		          BufferedReader input=null;
		          BufferedWriter output=null;
			      if(!original)return;
			      try{
				      input=new BufferedReader(new FileReader(conf2));
				      output=new BufferedWriter(new FileWriter(conf1));
			      }
			      catch(FileNotFoundException e){System.out.println(conf2+" File Not Found");try{if(input!=null)input.close();}catch(IOException ce){}return;}
			      catch (IOException e){System.out.println(conf1+"not available");try{if(input!=null)input.close();}catch(IOException ce){}return;}   
			      int ctr=0;length=0;
			      try{
			          do{
				      ++ctr;
				      data=input.readLine();
				      try{
				          if(data!=null)
				          {  
						     // toggle the trailing upload flag between 0 and 1
						     if(data.endsWith("upload 0"))
				             {output.write(data,0,data.length()-1);
				              output.write("1");
				              output.newLine();
				             }
				             else if(data.endsWith("upload 1")){
				             output.write(data,0,data.length()-1);
				             output.write("0");
				             output.newLine();
			                 }
			                 else{output.write(data,0,data.length());output.newLine();}
				          }
				      }
				      catch(IOException e){System.out.println(conf1+"write Error");return;}
                      }while(data!=null);
			      }
		          catch(Exception e){System.out.println("Caught here while writing"+e);return;}
                  try{input.close();output.close();}
                  catch(IOException e){System.out.println("File Close  Error");}
				  input=null;
	              try {
  		              File delfile=new File(conf2);
 		              // The result of delete is not checked, so a failed delete leaves
 		              // start_manager1.bat in place silently.
 		              delfile.delete();
               }
               catch(NullPointerException e){System.out.println("Caught while deleting");}
		      }
}
