/*
 * Shows each page of a PDF file as a bitmap in a vertical list of ImageViews. attachFile opens the
 * file read-only, builds a PdfRenderer and an adapter that renders a page whenever a row is bound,
 * then installs that adapter. Vertical scrolling follows a static flag shared by all instances,
 * which the page touch handlers switch through enableScroll and disableScroll.
 */
package com.elvinor.androdpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

public class PdfViewer extends RecyclerView
{
	private static final String TAG="PDF";
	/**
	 * Static and shared by every viewer, and false by default, so the list cannot scroll
	 * vertically until a touch handler calls enableScroll.
	 */
	private static boolean canScroll;
	
	public static synchronized void enableScroll() {
		canScroll=true;
	}
	public static synchronized void disableScroll() {
		canScroll=false;
	}
	private PdfRenderer pdfRenderer;
	private RecyclerView.Adapter pdfAdapter;	
	private float density;
	
	public PdfViewer(Context c) {
		super(c);
		setLayoutManager(new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically(){
				// Read on each scroll query, so a flip of the flag takes effect on the next
				// gesture.
				return canScroll;
			}
			@Override
			public boolean canScrollHorizontally(){
				return false;
			}
		});
		setLayoutParams(new RecyclerView.LayoutParams(-1,-1));
		setBackgroundColor(Color.parseColor("#909090"));
		// Scale from dp to pixels: a 480 dpi screen gives 3.0, so pixels(7f) is 21.
		density = c.getResources().getDisplayMetrics().densityDpi/160f;
	}
	private int pixels(float dipValue){
		// The cast truncates toward zero, so 2.5 dp at density 1.5 (3.75) becomes 3 pixels.
		return (int) (dipValue*density);
	}

	public boolean attachFile(File f) {
		try {
			// Any failure in opening or rendering setup is logged and reported as false. A PDF
			// with no pages yields a null adapter, which is then installed.
			setupRenderer(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY));
			setAdapter(pdfAdapter);
			return true;
		} catch(Exception ex){
			Log.e(TAG,"Error attaching file to PDFViewer: "+ex.getMessage());
		}
		return false;
	}
	private void setupRenderer(ParcelFileDescriptor fileDescriptor) throws IOException {
		try { 
			pdfRenderer = new PdfRenderer(fileDescriptor);
			Log.i(TAG, "PDF renderer create: "+pdfRenderer.getPageCount()+" pages");

			if(pdfRenderer.getPageCount()>0){

				pdfAdapter = new RecyclerView.Adapter() {
					@Override
					public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
							int viewType) {
						return new MyHolder(parent.getContext());
					}
					
					@Override
					public void onBindViewHolder(RecyclerView.ViewHolder holder,
							int position) {
						Log.i(TAG,"Rendering page "+position);
						PdfRenderer.Page page = pdfRenderer.openPage(position);
						// The bitmap is twice the page size. A 612 by 792 page gives 1224 by 1584
						// pixels, about 7.8 MB at four bytes per pixel.
						Bitmap bitmap = Bitmap.createBitmap(page.getWidth()*2 , page.getHeight()*2, Bitmap.Config.ARGB_8888);
						// Null clip and transform let the page fill the whole bitmap, and 1 is
						// PdfRenderer's display render mode.
						page.render(bitmap, null, null, 1);
						((MyHolder)holder).set(bitmap);
						// PdfRenderer allows one open page at a time, so the page must be closed
						// before the next row is bound.
						page.close();	
					}
					
					@Override
					public int getItemCount() {
						return pdfRenderer.getPageCount();
						 
					}
					class MyHolder extends RecyclerView.ViewHolder {
						MyHolder(Context parent){
							super(new ImageView(parent));
							ImageView iv = (ImageView)itemView;
							LinearLayout.LayoutParams lp = 
								new LinearLayout.LayoutParams(
										-1,-2);
							lp.setMargins(pixels(7f), pixels(5f), 
									pixels(7f), pixels(5f));
							iv.setLayoutParams(lp);
							iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
							iv.setAdjustViewBounds(true);
							// Each row gets its own touch handler, and each handler keeps its own
							// pinch state.
							iv.setOnTouchListener(new ImageMatrixTouchPdfHandler(parent));
						}
						void set(Bitmap b){
							Log.i(TAG,"Assigning bitmap "+b.getWidth()+"X"+b.getHeight());
							((ImageView)itemView).setImageBitmap(b);
						}
					}

				};	
			} else {
				pdfAdapter = null;
			}
		} catch(Exception ex){
			// The file is closed and the failure handed on, so attachFile answers false.
			Log.e(TAG,"Exception writing file to disk: "+ex.getMessage());
			fileDescriptor.close();
			throw ex;
		}

	}
}
